package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.SeekBar;

/**
 * Same as ProgressSeekListener: only user drags seek, and the label follows even when not
 * seekable.
 */
final class ProgressSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {

    final Audio163688 activity;

    ProgressSeekListenerAlt(Audio163688 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean flag) {
        if (flag && activity.audioService != null) {
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(i);
            activity.setTimeCurrent(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
