/*
 * Closes dialog 3 and clears both the pending item and the info task before writing any field.
 * Artist, album, year and shoutcast are set to empty strings so that no values from an earlier
 * track remain. The scroll offset is reset and showingTrackInfo is set only after the fields are
 * written, and showDialog(2) comes last.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Fallback without metadata: dialog 2 opens with only the item's title and description.
 */
final class SecondTrackInfoApplier implements Runnable {
  final Audio163749 player;
  final AudioItem item;

  SecondTrackInfoApplier(final Audio163749 player, final AudioItem item) {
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
