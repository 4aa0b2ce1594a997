/*
 * Opens the track-info dialog for an item without metadata. It closes dialog 3 and clears the
 * pending item and task. It then takes title and description from the item, blanks artist, album,
 * year and shoutcast, resets the scroll offset, sets showingTrackInfo and shows dialog 2.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class TrackInfoUpdater implements Runnable {
    final Audio163751 activity;
    final AudioItem item;

    TrackInfoUpdater(Audio163751 audio163751, AudioItem audioItem) {
        this.activity = audio163751;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearPendingItem();
        this.activity.clearTrackInfoTask();
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.resetInfoScrollY();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
