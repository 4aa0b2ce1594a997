/*
 * Syncs the seek bar and the time text with the service's playback position. While playback is
 * ongoing, it posts the player's seekUpdater again one second later.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class SecondPlaybackProgressTicker implements Runnable {
  final Audio163749 player;

  SecondPlaybackProgressTicker(final Audio163749 player) {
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
      // A position of -1 is still passed to setProgress, but the text falls back to "0:00" rather
      // than formatting -1.
      if (playPosition != -1) {
        this.player.seekBar.setProgress(playPosition);
        this.player.setCurrentTimeText(TimeFormatter.format(playPosition));
      } else {
        this.player.seekBar.setProgress(playPosition);
        this.player.setCurrentTimeText("0:00");
      }

      // Without this repost the updates stop; they stop on their own once the service is no longer
      // playing.
      if (this.player.audioService.isPlaying()) {
        this.player.seekBar.postDelayed(this.player.seekUpdater, 1000L);
      }
    }
  }
}
