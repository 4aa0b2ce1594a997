package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

/**
 * Cancel listener of Audio163689's "getting track info" dialog: stops the fetch.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio163689 activity;

    ProgressCancelListener(Audio163689 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

        // Cancel the running fetch if the dialog is cancelled
        if(activity.trackInfoTask != null) {
            // cancel(true) also interrupts the fetch. The references are cleared so a late result
            // finds no pending item.
            activity.trackInfoTask.cancel(true);
            Audio163689.clearTrackInfoTask(activity);
            Audio163689.clearPendingItem(activity);
            // Dialog 3 is the "getting track info" progress dialog.
            activity.removeDialog(3);
        }
    }
}
