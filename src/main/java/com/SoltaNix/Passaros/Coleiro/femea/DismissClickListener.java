/*
 * Clears the activity's showingTrackInfo flag when a button on its dialog is clicked, whichever
 * button index is passed.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final Audio163751 activity;

    DismissClickListener(Audio163751 audio163751) {
        this.activity = audio163751;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.showingTrackInfo = false;
    }
}
