/*
 * Handles the metadata lookup result for one item and opens the track-info dialog. It closes
 * dialog 3, drops the pending item and fills the activity's trackInfo fields from the item and the
 * metadata. It then resets the scroll offset, sets showingTrackInfo, clears the task reference and
 * shows dialog 2.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class TrackInfoCallback2 implements MetadataCallback2 {
    final Audio163751 activity;
    final AudioItem item;

    TrackInfoCallback2(Audio163751 audio163751, AudioItem audioItem) {
        this.activity = audio163751;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata) {
        this.activity.removeDialog(3);
        this.activity.clearPendingItem();
        this.activity.trackInfoTitle = this.item.getTitle();
        // Null metadata leaves artist, album and year as empty strings rather than null, so the
        // dialog shows blanks.
        if (trackMetadata != null) {
            this.activity.trackInfoArtist = trackMetadata.getArtist();
            this.activity.trackInfoAlbum = trackMetadata.getAlbum();
            this.activity.trackInfoYear = trackMetadata.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // No metadata source fills shoutcast here, so it is always blanked.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.resetInfoScrollY();
        this.activity.showingTrackInfo = true;
        // The task reference is dropped before dialog 2 opens, so a later cancel finds no task to
        // abort.
        this.activity.clearTrackInfoTask();
        this.activity.showDialog(2);
    }
}
