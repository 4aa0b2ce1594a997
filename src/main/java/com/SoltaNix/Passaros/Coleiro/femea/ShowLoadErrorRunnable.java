package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.Toast;

/**
 * Runnable that dismisses the loading dialog and shows an error toast.
 */
final class ShowLoadErrorRunnable implements Runnable {

    final Audio163750 audio;

    ShowLoadErrorRunnable(Audio163750 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
