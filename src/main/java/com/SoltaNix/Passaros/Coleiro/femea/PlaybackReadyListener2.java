package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * When metadata for an item arrives, closes the loading dialog, fills the track fields and shows
 * the info dialog.
 */
final class PlaybackReadyListener2
    implements MetadataCallback2
{

    PlaybackReadyListener2(Audio163753 audio163753, AudioItem audioitem)
    {
        activity = audio163753;
        item = audioitem;
    }

    public final void onMetadata(TrackMetadata metadata)
    {
        // Dialog 3 must be removed before dialog 2 is shown so the loading and info dialogs are
        // never on screen together.
        activity.removeDialog(3);
        activity.clearPendingItem();
        activity.trackInfoTitle = item.getTitle();
        // Null metadata leaves year, artist and album empty instead of null, so the views always
        // get strings.
        if (metadata != null)
        {
            activity.trackInfoYear = metadata.getYear();
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
        } else
        {
            activity.trackInfoYear = "";
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
        }
        // The stream status is always cleared, whether or not metadata arrived.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.resetInfoScrollY();
        activity.showingTrackInfo = true;
        activity.clearTrackInfoTask();
        activity.showDialog(2);
    }

    final Audio163753 activity;
    final AudioItem item;
}
