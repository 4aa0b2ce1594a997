/*
 * Clears the activity's showingTrackInfo flag on a dialog click, ignoring which button was
 * pressed.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class DialogOkListener
    implements DialogInterface.OnClickListener
{

    DialogOkListener(Audio163752 audio163752)
    {
        activity = audio163752;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }

    final Audio163752 activity;
}
