/*
 * Handles user drags of the progress bar: the time label follows the thumb, and the service seeks
 * only while a playlist is playing.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.SeekBar;

/**
 * SeekBar.OnSeekBarChangeListener implementation for the progress bar.
 */
final class ProgressSeekListener4 implements SeekBar.OnSeekBarChangeListener {

    final Audio163750 audio;

    ProgressSeekListener4(Audio163750 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic updates are ignored, so progress set by the periodic updater does not feed
        // back into a seek.
        if (!fromUser || this.audio.audioService == null) {
            return;
        }
        if (this.audio.isPlayingPlaylist()) {
            this.audio.audioService.seekTo(progress);
        }
        this.audio.setCurrentTime(TimeFormatter.format(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
