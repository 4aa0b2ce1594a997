package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

/**
 * Cancels the background track-info load task when the loading dialog
 * is cancelled, resets the track info and removes the dialog.
 */
final class CancelLoadOnCancelListener implements DialogInterface.OnCancelListener {

    final Audio163750 audio;

    CancelLoadOnCancelListener(Audio163750 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens when no task was started, not even removing dialog 3.
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            this.audio.clearTrackInfoTask();
            this.audio.clearPendingItem();
            this.audio.removeDialog(3);
        }
    }
}
