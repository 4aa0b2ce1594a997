/*
 * Closes dialog 3 and fills the track info fields from the loaded result through fillTrackInfo. It
 * then resets the scroll offset, shows dialog 2 and reports the item's URI to onTrackInfoShown, in
 * that order.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class TrackLoadedRunnable implements Runnable {
  final Audio163749 player;
  final AudioItem item;
  final PlaybackResult trackData;

  TrackLoadedRunnable(
      final Audio163749 player,
      final AudioItem item,
      final PlaybackResult trackData) {
    this.player = player;
    this.item = item;
    this.trackData = trackData;
  }

  @Override
  public final void run() {
    this.player.removeDialog(3);
    // Set track info in the dialog
    this.player.fillTrackInfo(this.item, this.trackData);
    this.player.resetInfoScrollY();
    this.player.showingTrackInfo = true;
    this.player.showDialog(2);
    this.player.onTrackInfoShown(this.item.getUri());
  }
}
