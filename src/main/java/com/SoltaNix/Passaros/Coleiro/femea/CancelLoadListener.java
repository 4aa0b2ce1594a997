/*
 * On cancel of the loading dialog, it stops the running stream task and clears the activity's
 * pending metadata task and pending item.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class CancelLoadListener implements android.content.DialogInterface.OnCancelListener {

    final Audio163687 activity;

    CancelLoadListener(Audio163687 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no stream task exists, cancelling does nothing, and dialog 3 is not removed here
        // either.
        if (activity.streamTask != null) {
            activity.streamTask.cancel(true);
            activity.clearMetadataTask();
            activity.clearPendingItem();
            activity.removeDialog(3);
        }
    }
}
