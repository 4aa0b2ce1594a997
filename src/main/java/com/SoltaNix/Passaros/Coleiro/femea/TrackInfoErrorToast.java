/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio163751 activity;

    TrackInfoErrorToast(Audio163751 audio163751) {
        this.activity = audio163751;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
