/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained. Both calls
 * touch the UI, so it must run on the UI thread.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Audio163688 activity;

    TrackInfoErrorRunnable2(Audio163688 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        // Close progress dialog
        activity.removeDialog(3);

        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
