/*
 * Any button press on the dialog, whatever its which value, sets showingTrackInfo back to false.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class DialogClickListener2 implements android.content.DialogInterface.OnClickListener {
    DialogClickListener2(Audio163747 audio163747) {
        activity = audio163747;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }

    final Audio163747 activity;
}
