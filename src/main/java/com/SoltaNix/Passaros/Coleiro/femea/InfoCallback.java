/*
 * Receives track metadata for one item and fills the activity's track-info fields before opening
 * the info dialog. A null result leaves artist, album and year empty, while title and description
 * come from the item.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class InfoCallback implements MetadataCallback2 {
  final Audio163750 audio;
  final AudioItem item;

  InfoCallback(Audio163750 audio2, AudioItem audioItem) {
    this.audio = audio2;
    this.item = audioItem;
  }

  @Override
  public final void onMetadata(TrackMetadata info) {
    // The loading dialog is closed first, and the info dialog opens last.
    this.audio.removeDialog(3);
    this.audio.clearPendingItem();
    this.audio.trackInfoTitle = this.item.getTitle();

    if (info != null) {
      this.audio.trackInfoArtist = info.getArtist();
      this.audio.trackInfoAlbum = info.getAlbum();
      this.audio.trackInfoYear = info.getYear();
    } else {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();

    this.audio.resetInfoScrollY();
    this.audio.showingTrackInfo = true;
    this.audio.clearTrackInfoTask();
    this.audio.showDialog(2);
  }

}
