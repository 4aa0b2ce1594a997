package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Runnable that dismisses the loading dialog, resets track info, and shows
 * the info dialog with only the title and source filled in.
 */
final class ShowInfoRunnable implements Runnable {

    final Audio163750 audio;
    final AudioItem item;

    ShowInfoRunnable(Audio163750 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.clearPendingItem();
        this.audio.clearTrackInfoTask();
        // Only the title and source come from the item; all other fields are blanked.
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.resetInfoScrollY();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
