/*
 * When the dialog is cancelled while an info task exists, it cancels that task with interruption.
 * It then clears the task and pending item and removes dialog 3. With no task it does nothing.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class CancelTaskListener implements
        android.content.DialogInterface.OnCancelListener {
    CancelTaskListener(Audio163747 audio163747) {
        activity = audio163747;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio163747.clearTrackInfoTask(activity);
            Audio163747.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }

	final Audio163747 activity;
}
