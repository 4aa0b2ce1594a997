/*
 * Closes dialog 3 and reports the failure with a long toast of the unable_to_get_track_info
 * string.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audio163687 activity;

    TrackInfoErrorRunnable(Audio163687 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
