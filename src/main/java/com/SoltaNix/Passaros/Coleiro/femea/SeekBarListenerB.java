/*
 * Lets the user scrub Audio163752's seek bar. A drag seeks the player service when the activity is
 * playing its playlist, and the time label follows the thumb in every case.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.SeekBar;

final class SeekBarListenerB implements SeekBar.OnSeekBarChangeListener {
    final Audio163752 activity;

    SeekBarListenerB(Audio163752 audio163752) {
        this.activity = audio163752;
    }

    /**
     * Touch start and stop need no handling, because all work happens in onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the user are handled; programmatic progress updates arrive with
        // fromUser false.
        if (fromUser && this.activity.audioService != null) {
            // If isPlayingPlaylist is false, the drag only updates the label and the player
            // position is unchanged.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }
}
