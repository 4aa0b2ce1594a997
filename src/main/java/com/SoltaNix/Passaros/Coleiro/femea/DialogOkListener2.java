/*
 * Clears the activity's showingTrackInfo flag on a dialog click, ignoring which button was
 * pressed.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class DialogOkListener2
    implements DialogInterface.OnClickListener
{

    DialogOkListener2(Audio163753 audio163753)
    {
        activity = audio163753;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }

    final Audio163753 activity;
}
