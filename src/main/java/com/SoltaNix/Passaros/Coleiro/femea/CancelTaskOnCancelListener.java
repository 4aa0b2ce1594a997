/*
 * When the dialog is cancelled with a task pending, cancels that task, clears the track-info task
 * and pending item, and removes dialog 3. If no task is pending, nothing happens.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio163688 activity;

    CancelTaskOnCancelListener(Audio163688 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

        // Cancel waiting task if dialog is cancelled
        if(activity.pendingTask != null) {
            // Passing true lets the worker thread be interrupted.
            activity.pendingTask.cancel(true);
            Audio163688.clearTrackInfoTask(activity);
            Audio163688.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }
}
