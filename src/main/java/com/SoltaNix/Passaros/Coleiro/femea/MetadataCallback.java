/*
 * Gets the extracted metadata for one item and opens dialog 2 with it. It first closes dialog 3
 * and clears the pending item. It then fills the activity's trackInfo fields, resets the info
 * scroll position and sets showingTrackInfo. Finally it clears the metadata task and shows the
 * dialog.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class MetadataCallback implements MetadataCallback2 {

    final Audio163687 activity;
    final AudioItem item;

    MetadataCallback(Audio163687 audioActivity, AudioItem audioItem) {
        activity = audioActivity;
        item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata) {
        activity.removeDialog(3);
        activity.clearPendingItem();
        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty; the title and description always
        // come from the item.
        if (trackMetadata != null) {
            activity.trackInfoArtist = trackMetadata.getArtist();
            activity.trackInfoAlbum = trackMetadata.getAlbum();
            activity.trackInfoYear = trackMetadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is cleared whether or not metadata arrived.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.resetInfoScrollY();
        activity.showingTrackInfo = true;
        activity.clearMetadataTask();
        activity.showDialog(2);
    }
}
