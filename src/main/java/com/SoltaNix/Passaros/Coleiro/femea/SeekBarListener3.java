package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio163751 activity;

    SeekBarListener3(Audio163751 audio163751) {
        this.activity = audio163751;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the user are handled; progress set by the updater comes back with
        // fromUser false and is ignored here.
        if (fromUser && this.activity.audioService != null) {
            // The seek goes to the service only when this playlist is playing, but the time label
            // is updated in every case.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }
}
