/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final Audio163751 activity;

    CancelListener(Audio163751 audio163751) {
        this.activity = audio163751;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
