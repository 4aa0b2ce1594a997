package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Shows the info dialog with only the item's title and description, for when metadata is not used.
 */
final class TrackInfoFallbackRunnable implements Runnable {
    final Audio163688 activity;
    final AudioItem item;

    TrackInfoFallbackRunnable(Audio163688 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {

        // Close progress dialog before showing info dialog
        activity.removeDialog(3);

        // Clear and set track info
        Audio163688.clearPendingItem(activity);
        Audio163688.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        // The dialog opens scrolled to its top
        Audio163688.resetInfoScrollY(activity);

        // Mark the info dialog as showing
        activity.showingTrackInfo = true;

        // Show dialog with results
        activity.showDialog(2);
    }
}
