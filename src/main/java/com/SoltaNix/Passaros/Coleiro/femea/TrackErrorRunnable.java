package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Shows Audio163689's track info dialog with what the item itself holds, when its file could
 * not be opened.
 */
final class TrackErrorRunnable implements Runnable {
    final Audio163689 activity;
    final AudioItem item;

    TrackErrorRunnable(Audio163689 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {

        // Close progress dialog before showing info dialog
        activity.removeDialog(3);

        // The pending item and the info task are cleared before the fields are refilled, so
        // nothing from them replaces this item's text.
        Audio163689.clearPendingItem(activity);
        Audio163689.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        // These are blanked so that no tag from a previous track is shown.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio163689.resetInfoScrollY(activity);

        // Mark the info dialog as showing and show it
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
