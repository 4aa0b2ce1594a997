package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Shows the track info dialog using only the title and genre, with the other fields left blank.
 */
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
        Audio163751.access$5000(this.activity);
        Audio163751.access$5300(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoGenre = this.item.getGenre();
        Audio163751.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
