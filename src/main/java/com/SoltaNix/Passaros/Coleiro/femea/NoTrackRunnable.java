package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.Toast;

/**
 * Closes Audio163689's "getting track info" dialog when there was no track to get it for.
 */
final class NoTrackRunnable implements Runnable {
    final Audio163689 activity;

    NoTrackRunnable(Audio163689 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        // Close progress dialog
        activity.removeDialog(3);

        // The toast tells the user why the dialog closed without showing any track info.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
