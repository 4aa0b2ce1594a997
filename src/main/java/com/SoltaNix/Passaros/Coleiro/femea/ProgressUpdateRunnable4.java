package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Runnable that periodically updates the seek bar progress from the
 * audio service player position and displays the current time.
 */
final class ProgressUpdateRunnable4 implements Runnable {

    final Audio163750 audio;

    ProgressUpdateRunnable4(Audio163750 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService == null) {
            return;
        }
        if (this.audio.seekBar == null) {
            return;
        }
        int position = this.audio.audioService.getPosition();
        // A position of -1 means the service has no position; the label then shows 0:00 instead of
        // a formatted time.
        if (position != -1) {
            this.audio.seekBar.setProgress(position);
            this.audio.setCurrentTime(TimeFormatter.format(position));
        } else {
            this.audio.seekBar.setProgress(position);
            this.audio.setCurrentTime("0:00");
        }
        // Reschedules itself every second only while playing; after a pause or stop, something
        // must post it again to resume.
        if (this.audio.audioService.isPlaying()) {
            this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
        }
    }
}
