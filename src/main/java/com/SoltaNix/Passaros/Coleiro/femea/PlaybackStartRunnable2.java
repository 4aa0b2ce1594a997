/*
 * Shows the track-info dialog for one item from its title and description alone. It closes dialog
 * 3 and drops the pending item and track-info task. It then blanks the year, artist, album and
 * stream fields, resets the info scroll, sets showingTrackInfo and opens dialog 2.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class PlaybackStartRunnable2 implements Runnable
{

    PlaybackStartRunnable2(Audio163753 audio163753, AudioItem audioitem)
    {
        activity = audio163753;
        item = audioitem;
    }

    public final void run()
    {
        activity.removeDialog(3);
        activity.clearPendingItem();
        activity.clearTrackInfoTask();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoYear = "";
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.resetInfoScrollY();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio163753 activity;
    final AudioItem item;
}
