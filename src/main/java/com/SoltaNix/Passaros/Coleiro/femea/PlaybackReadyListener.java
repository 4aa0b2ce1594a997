package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * When metadata for an item arrives, closes the loading dialog, fills the track fields and shows
 * the info dialog.
 */
final class PlaybackReadyListener
    implements MetadataCallback2
{

    PlaybackReadyListener(Audio163752 audio163752, AudioItem audioitem)
    {
        activity = audio163752;
        item = audioitem;
    }

    public final void onMetadata(TrackMetadata trackmetadata)
    {
        // Dialog 3 must be removed before dialog 2 is shown so the loading and info dialogs are
        // never on screen together.
        activity.removeDialog(3);
        Audio163752.clearTrackInfo(activity);
        activity.itemName = item.getName();
        // Null metadata leaves title, artist and album empty instead of null, so the views always
        // get strings.
        if (trackmetadata != null)
        {
            activity.metaTitle = trackmetadata.getTitle();
            activity.metaArtist = trackmetadata.getArtist();
            activity.metaAlbum = trackmetadata.getAlbum();
        } else
        {
            activity.metaTitle = "";
            activity.metaArtist = "";
            activity.metaAlbum = "";
        }
        // Genre is always cleared, whether or not metadata arrived.
        activity.metaGenre = "";
        activity.itemDetail = item.getDetail();
        Audio163752.updateTrackViews(activity);
        activity.showingTrackInfo = true;
        Audio163752.resetPendingState(activity);
        activity.showDialog(2);
    }

    final Audio163752 activity;
    final AudioItem item;
}
