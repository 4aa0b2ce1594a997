/*
 * Opens dialog 2 with the item's own details and no extracted metadata. It closes dialog 3, clears
 * the pending item and metadata task, and takes title and description from the item. Artist,
 * album, year and shoutcast are left blank.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class ShowDetailsRunnable implements Runnable {

    final Audio163687 activity;
    final AudioItem item;

    ShowDetailsRunnable(Audio163687 audioActivity, AudioItem audioItem) {
        activity = audioActivity;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearPendingItem();
        activity.clearMetadataTask();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.resetInfoScrollY();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
