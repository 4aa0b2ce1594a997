package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

/**
 * OK button of Audio163689's track info dialog.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio163689 activity;

    TrackInfoOkListener(Audio163689 activity) {
        this.activity = activity;
    }

    /**
     * A cancel never reaches this listener; TrackInfoCancelListener must clear the same flag.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Info dialog is no longer showing
        activity.showingTrackInfo = false;
    }
}
