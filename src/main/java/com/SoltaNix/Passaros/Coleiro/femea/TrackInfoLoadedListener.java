package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Fills the track info fields once metadata arrives, then shows the info dialog.
 */
final class TrackInfoLoadedListener implements MetadataCallback2 {
    final Audio163688 activity;
    final AudioItem item;

    TrackInfoLoadedListener(Audio163688 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {

        // Close progress dialog before showing info dialog
        activity.removeDialog(3);

        // Clear and set track info
        Audio163688.clearPendingItem(activity);
        // The title and description always come from the item, even when metadata is missing.
        activity.trackInfoTitle = item.getTitle();
        if(metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        // The dialog opens scrolled to its top
        Audio163688.resetInfoScrollY(activity);

        // Mark the info dialog as showing
        activity.showingTrackInfo = true;

        Audio163688.clearTrackInfoTask(activity);
        // Dialog 2 is the info dialog; dialog 3, closed above, is the progress dialog.
        activity.showDialog(2);
    }
}
