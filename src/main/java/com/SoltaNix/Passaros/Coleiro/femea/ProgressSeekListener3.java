/*
 * Turns the user's seek bar drags into service seeks and keeps the time text in step with the
 * dragged position.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.SeekBar;

final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {
  final Audio163749 player;

  ProgressSeekListener3(final Audio163749 player) {
    this.player = player;
  }

  @Override
  public final void onProgressChanged(
      final SeekBar bar, final int progress, final boolean fromUser) {
    // Progress changes set by code, such as the progress ticker, are ignored, so those updates
    // never seek.
    if (!fromUser || this.player.audioService == null) {
      return;
    }

    // The text is updated even when no seek happens, so dragging still shows the chosen time when
    // the service plays another playlist.
    if (this.player.isServicePlayingPlaylist()) {
      this.player.audioService.seekTo(progress);
    }

    this.player.setCurrentTimeText(TimeFormatter.format(progress));
  }

  @Override
  public final void onStartTrackingTouch(final SeekBar bar) {}

  @Override
  public final void onStopTrackingTouch(final SeekBar bar) {}
}
