/*
 * Cancel listener that clears the activity's showingTrackInfo flag, so a cancelled dialog is no
 * longer recorded as showing.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio163688 activity;

    ResetFlagOnCancelListener(Audio163688 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

        // Info dialog is no longer showing
        activity.showingTrackInfo = false;
    }
}
