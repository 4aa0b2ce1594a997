/*
 * Builds the player's track info for one item once its metadata arrives, then swaps dialog 3 for
 * dialog 2. Title and description come from the item, and artist, album and year come from the
 * metadata. The shoutcast field is always empty. The pending item is cleared first, while the info
 * task is cleared only after the fields, scroll offset and showingTrackInfo are set, just before
 * showDialog(2).
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class TrackMetadataCallback implements MetadataCallback2 {
  final Audio163748 player;
  final AudioItem item;

  TrackMetadataCallback(final Audio163748 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onMetadata(final TrackMetadata metadata) {
    this.player.removeDialog(3);
    this.player.clearPendingItem();
    this.player.trackInfoTitle = this.item.getTitle();
    // A null metadata blanks artist, album and year instead of failing, so the dialog still opens
    // with title and description.
    if (metadata != null) {
      this.player.trackInfoArtist = metadata.getArtist();
      this.player.trackInfoAlbum = metadata.getAlbum();
      this.player.trackInfoYear = metadata.getYear();
    } else {
      this.player.trackInfoArtist = "";
      this.player.trackInfoAlbum = "";
      this.player.trackInfoYear = "";
    }
    // Blanked on every call, so a shoutcast value from an earlier track does not carry over.
    this.player.trackInfoShoutcast = "";
    this.player.trackInfoDescription = this.item.getDescription();
    this.player.resetInfoScrollY();
    this.player.showingTrackInfo = true;
    this.player.clearTrackInfoTask();
    this.player.showDialog(2);
  }
}
