/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled rather than closed by a
 * button.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class ProgressDialogCancelListener
    implements DialogInterface.OnCancelListener
{

    ProgressDialogCancelListener(Audio163752 audio163752)
    {
        activity = audio163752;
    }

    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    final Audio163752 activity;
}
