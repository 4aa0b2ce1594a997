/*
 * Acts only on changes made by the user; updates from code, such as setProgress in the progress
 * updater, arrive with fromUser false and are ignored. With a playback service bound, it seeks
 * only when the activity is playing its playlist, but it always updates the label with the dragged
 * position.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio163689 activity;

    SeekBarListener(Audio163689 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if(fromUser) {
            if(activity.audioService != null) {

                // Seek to progress if item is playing
                if(activity.isPlayingPlaylist()) {
                    // Progress is passed straight to seekTo, so the seek bar's range must match
                    // the service's position units.
                    activity.audioService.seekTo(progress);
                }

                // Always show progress
                activity.setTimeCurrent(Audio163689.formatPosition(progress));
            }
        }
    }
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }
}
