/*
 * Fills the player's track info fields for one item from fetched metadata, then opens dialog 2
 * after closing dialog 3. Title and description always come from the item, while artist, album and
 * year come from the metadata. Shoutcast is always blanked. The pending item is cleared at once,
 * but the info task is cleared only just before showDialog(2), after the scroll offset is reset
 * and showingTrackInfo is set.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class SecondTrackMetadataCallback implements MetadataCallback2 {
  final Audio163749 player;
  final AudioItem item;

  SecondTrackMetadataCallback(final Audio163749 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onMetadata(final TrackMetadata metadata) {
    this.player.removeDialog(3);
    this.player.clearPendingItem();
    this.player.trackInfoTitle = this.item.getTitle();
    // Null metadata blanks artist, album and year, so the dialog still opens with title and
    // description.
    if (metadata != null) {
      this.player.trackInfoArtist = metadata.getArtist();
      this.player.trackInfoAlbum = metadata.getAlbum();
      this.player.trackInfoYear = metadata.getYear();
    } else {
      this.player.trackInfoArtist = "";
      this.player.trackInfoAlbum = "";
      this.player.trackInfoYear = "";
    }
    // Set to empty on both branches, so a value from an earlier track never carries over.
    this.player.trackInfoShoutcast = "";
    this.player.trackInfoDescription = this.item.getDescription();
    this.player.resetInfoScrollY();
    this.player.showingTrackInfo = true;
    this.player.clearTrackInfoTask();
    this.player.showDialog(2);
  }
}
