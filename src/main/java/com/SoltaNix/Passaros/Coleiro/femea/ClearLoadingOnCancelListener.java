package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

/**
 * Clears the track-info flag when the dialog is cancelled.
 */
final class ClearLoadingOnCancelListener implements DialogInterface.OnCancelListener {

    final Audio163750 audio;

    ClearLoadingOnCancelListener(Audio163750 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling with back or by touching outside runs no click handler, so the flag is
        // cleared here too.
        this.audio.showingTrackInfo = false;
    }
}
