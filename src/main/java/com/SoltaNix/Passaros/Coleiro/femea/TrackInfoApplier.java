/*
 * Closes dialog 3 and clears the pending item and the info task before touching any field. Artist,
 * album, year and shoutcast are reset to empty, so no earlier track's values linger. The scroll
 * offset is reset and showingTrackInfo is set, and only then is dialog 2 shown, as the final step.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Fallback when no metadata is available: shows dialog 2 with only the item's title and
 * description.
 */
final class TrackInfoApplier implements Runnable {
  final Audio163748 player;
  final AudioItem item;

  TrackInfoApplier(final Audio163748 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run() {
    this.player.removeDialog(3);
    this.player.clearPendingItem();
    this.player.clearTrackInfoTask();
    this.player.trackInfoTitle = this.item.getTitle();
    this.player.trackInfoArtist = "";
    this.player.trackInfoAlbum = "";
    this.player.trackInfoYear = "";
    this.player.trackInfoShoutcast = "";
    this.player.trackInfoDescription = this.item.getDescription();
    this.player.resetInfoScrollY();
    this.player.showingTrackInfo = true;
    this.player.showDialog(2);
  }
}
