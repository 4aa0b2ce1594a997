/*
 * Updates the seek bar and elapsed-time label from the player position. While the service is
 * playing, it reposts the activity's seekUpdater one second later, so updates repeat until
 * playback stops.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class ProgressUpdater2 implements Runnable {
    final Audio163751 activity;

    ProgressUpdater2(Audio163751 audio163751) {
        this.activity = audio163751;
    }

    @Override
    public final void run() {
        // With no service bound, the update returns without rescheduling.
        if (this.activity.audioService == null) {
            return;
        }
        if (this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 is still written to the bar, but the label shows 0:00 instead of
            // formatting -1.
            if (position != -1) {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTime("0:00");
            }
            // Rescheduling happens only while playing, so a pause or stop ends the one-second
            // cycle.
            if (this.activity.audioService.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000);
            }
        }
    }
}
