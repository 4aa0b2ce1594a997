/*
 * Takes fetched metadata for one track and opens the info dialog with it, after closing dialog 3
 * and clearing the pending item.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class TrackInfoCallback implements MetadataCallback2 {
    TrackInfoCallback(Audio163747 audio163747, AudioItem audioItem) {
        activity = audio163747;
        track = audioItem;
    }

    /**
     * A null metadata result still opens the dialog, with empty artist, album and year.
     */
    @Override
    public final void onMetadata(TrackMetadata metadata) {
        activity.removeDialog(3);
        Audio163747.clearPendingItem(activity);
        activity.infoTitle = track.getTitle();
        if (metadata != null) {
            activity.infoArtist = metadata.getArtist();
            activity.infoAlbum = metadata.getAlbum();
            activity.infoYear = metadata.getYear();
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        // Shoutcast is always blank here. The title and description come from the track, not from
        // the metadata.
        activity.infoShoutcast = "";
        activity.infoDescription = track.getDescription();
        activity.resetInfoScrollY();
        activity.showingTrackInfo = true;
        // The task reference is cleared only after every info field is set, and just before dialog
        // 2 opens.
        Audio163747.clearTrackInfoTask(activity);
        activity.showDialog(2);
    }

	final Audio163747 activity;
    final AudioItem track;
}
