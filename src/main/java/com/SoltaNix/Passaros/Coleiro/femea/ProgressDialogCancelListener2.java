/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled rather than closed by a
 * button.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class ProgressDialogCancelListener2
    implements DialogInterface.OnCancelListener
{

    ProgressDialogCancelListener2(Audio163753 audio163753)
    {
        activity = audio163753;
    }

    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    final Audio163753 activity;
}
