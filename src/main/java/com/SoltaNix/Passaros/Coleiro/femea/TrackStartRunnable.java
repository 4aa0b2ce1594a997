/*
 * Shows the track-info dialog for an item using its playback result. It closes dialog 3, fills the
 * info fields from the item and result, resets the scroll, sets showingTrackInfo and opens dialog
 * 2, then reports the item's uri to onTrackInfoShown.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class TrackStartRunnable implements Runnable
{

    TrackStartRunnable(Audio163753 audio163753, AudioItem audioitem, PlaybackResult playbackresult)
    {
        activity = audio163753;
        item = audioitem;
        result = playbackresult;
    }

    public final void run()
    {
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);
        activity.resetInfoScrollY();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.onTrackInfoShown(item.getUri());
    }

    final Audio163753 activity;
    final AudioItem item;
    final PlaybackResult result;
}
