package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Fills Audio163689's track info dialog with the tags read from a track's file.
 */
final class StreamInfoCallback implements MetadataCallback2 {
    final Audio163689 activity;
    final AudioItem item;

    StreamInfoCallback(Audio163689 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {

        // Close progress dialog before showing info dialog
        activity.removeDialog(3);

        // The pending item is cleared before the info dialog opens.
        Audio163689.clearPendingItem(activity);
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
        // Tags read from a file carry no stream status, so this field stays empty.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio163689.resetInfoScrollY(activity);

        // Mark the info dialog as showing and show it
        activity.showingTrackInfo = true;
        // Cleared before showing, so a cancel on the progress dialog no longer finds a running
        // task.
        Audio163689.clearTrackInfoTask(activity);
        activity.showDialog(2);
    }
}
