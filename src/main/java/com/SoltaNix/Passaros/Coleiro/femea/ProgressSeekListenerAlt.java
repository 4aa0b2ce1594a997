/*
 * Turns user drags on Audio163688's seek bar into seeks and time-label updates; progress set from
 * code arrives with fromUser false and is ignored.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {

    final Audio163688 activity;

    ProgressSeekListenerAlt(Audio163688 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // When the playlist is not playing, a drag only updates the time label and no seek is
            // sent.
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
