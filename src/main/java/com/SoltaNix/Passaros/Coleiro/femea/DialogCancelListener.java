/*
 * Cancelling the dialog sets the activity's showingTrackInfo flag back to false.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class DialogCancelListener implements
        android.content.DialogInterface.OnCancelListener {
    DialogCancelListener(Audio163747 audio163747) {
        activity = audio163747;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

	final Audio163747 activity;
}
