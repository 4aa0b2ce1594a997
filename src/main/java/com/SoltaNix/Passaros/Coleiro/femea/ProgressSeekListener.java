package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio163687 activity;

    ProgressSeekListener(Audio163687 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; progress set by the updater arrives with fromUser false and is
        // ignored here.
        if (fromUser && activity.audioService != null) {
            // Non-seekable streams still update the time label, so the label follows the thumb
            // even when playback does not move.
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
