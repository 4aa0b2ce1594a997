package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

/**
 * Cancel listener of Audio163689's track info dialog.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio163689 activity;

    TrackInfoCancelListener(Audio163689 activity) {
        this.activity = activity;
    }

    /**
     * Cancelling by the back key skips the OK listener, so the flag must be cleared here as well.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {

        // Info dialog is no longer showing
        activity.showingTrackInfo = false;
    }
}
