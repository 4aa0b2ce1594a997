package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

/**
 * Clears the track-info flag when a dialog button is clicked.
 */
final class ClearLoadingOnClickListener implements DialogInterface.OnClickListener {

    final Audio163750 audio;

    ClearLoadingOnClickListener(Audio163750 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag; which is not checked.
        this.audio.showingTrackInfo = false;
    }
}
