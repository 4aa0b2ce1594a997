/*
 * Click listener that clears showingTrackInfo for any button. The which argument is ignored, so
 * every button resets the flag.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio163688 activity;

    ResetFlagOnClickListener(Audio163688 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Info dialog is no longer showing
        activity.showingTrackInfo = false;
    }
}
