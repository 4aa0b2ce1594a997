/*
 * Aborts the running track-info lookup when its progress dialog is cancelled.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio163751 activity;

    CancelTaskListener2(Audio163751 audio163751) {
        this.activity = audio163751;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no infoTask this does nothing. Otherwise the task is cancelled with interruption,
        // the task and pending item are cleared, and dialog 3 is removed.
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.clearTrackInfoTask();
            this.activity.clearPendingItem();
            this.activity.removeDialog(3);
        }
    }
}
