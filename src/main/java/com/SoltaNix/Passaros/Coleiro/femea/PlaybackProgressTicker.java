/*
 * Moves the seek bar and the time text to the service's playback position. While playback
 * continues, it schedules the player's progressUpdater again one second later.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class PlaybackProgressTicker implements Runnable {
  final Audio163748 player;

  PlaybackProgressTicker(final Audio163748 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    // Get the play position and adjust the seek bar
    if (this.player.audioService == null) {
      return;
    }
    if (this.player.seekBar != null) {
      final int playPosition = this.player.audioService.getPosition();
      // A position of -1 still reaches setProgress, but the time text shows "0:00" instead of a
      // formatted -1.
      if (playPosition != -1) {
        this.player.seekBar.setProgress(playPosition);
        this.player.setCurrentTime(TimeFormatter.format(playPosition));
      } else {
        this.player.seekBar.setProgress(playPosition);
        this.player.setCurrentTime("0:00");
      }

      // It reschedules only while playing, so the loop ends once playback pauses or stops, and
      // something else must post it again to restart it.
      if (this.player.audioService.isPlaying()) {
        this.player.seekBar.postDelayed(this.player.progressUpdater, 1000L);
      }
    }
  }
}
