package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Shows the info dialog with only the item's name and detail, all metadata fields left empty.
 */
final class PlaybackStartRunnable implements Runnable
{

    PlaybackStartRunnable(Audio163752 audio163752, AudioItem audioitem)
    {
        activity = audio163752;
        item = audioitem;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Audio163752.clearTrackInfo(activity);
        // Pending state is reset before the fields are filled, so a late metadata load cannot
        // overwrite them.
        Audio163752.resetPendingState(activity);
        activity.itemName = item.getName();
        activity.metaTitle = "";
        activity.metaArtist = "";
        activity.metaAlbum = "";
        activity.metaGenre = "";
        activity.itemDetail = item.getDetail();
        Audio163752.updateTrackViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio163752 activity;
    final AudioItem item;
}
