/*
 * Reacts to cancellation rather than dismissal, and clears showingTrackInfo when the dialog is
 * cancelled, for example by the back key.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class DialogDismissListener implements android.content.DialogInterface.OnCancelListener {

    final Audio163687 activity;

    DialogDismissListener(Audio163687 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
