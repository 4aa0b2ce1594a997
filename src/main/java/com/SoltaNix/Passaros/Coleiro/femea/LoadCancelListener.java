/*
 * When the dialog is cancelled while a fetch task exists, cancels that task with interruption,
 * clears the task and the pending item, and removes dialog 3; with no task it does nothing.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class LoadCancelListener
    implements DialogInterface.OnCancelListener
{

    LoadCancelListener(Audio163752 audio163752)
    {
        activity = audio163752;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if (activity.fetchTask != null)
        {
            activity.fetchTask.cancel(true);
            activity.clearTrackInfoTask();
            activity.clearPendingItem();
            activity.removeDialog(3);
        }
    }

    final Audio163752 activity;
}
