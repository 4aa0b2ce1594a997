/*
 * Closes dialog 3, then shows a long toast with the unable_to_get_track_info message.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.Toast;

final class TrackInfoErrorRunnable22 implements Runnable
{

    TrackInfoErrorRunnable22(Audio163753 audio163753)
    {
        activity = audio163753;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio163753 activity;
}
