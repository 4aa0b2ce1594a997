/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    UnableToGetInfoRunnable(Audio163747 audio163747) {
        activity = audio163747;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

	final Audio163747 activity;
}
