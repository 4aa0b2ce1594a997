/*
 * Turns user drags on the seek bar into seeks on the player service.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements
        android.widget.SeekBar.OnSeekBarChangeListener {

    ProgressSeekListener2(Audio163747 audio163747) {
        activity = audio163747;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress,
            boolean fromUser) {
        // Calls to setProgress from code arrive with fromUser false and are ignored. The label
        // follows the drag even when the service plays another playlist and no seek is done.
        if (fromUser && activity.audioService != null) {
            if (activity.isServicePlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

	final Audio163747 activity;
}
