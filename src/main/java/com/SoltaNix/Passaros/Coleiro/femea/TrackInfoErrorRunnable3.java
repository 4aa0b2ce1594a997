/*
 * Closes dialog 3, then shows a long toast with the unable_to_get_track_info message.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable
{

    TrackInfoErrorRunnable3(Audio163752 audio163752)
    {
        activity = audio163752;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio163752 activity;
}
