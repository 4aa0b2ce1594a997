/*
 * Any button click on the dialog, whichever button it is, clears the activity's showingTrackInfo
 * flag.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class DialogClickListener implements android.content.DialogInterface.OnClickListener {

    final Audio163687 activity;

    DialogClickListener(Audio163687 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
