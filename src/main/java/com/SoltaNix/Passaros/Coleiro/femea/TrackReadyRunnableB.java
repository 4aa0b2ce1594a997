/*
 * Shows Audio163752's track-info dialog for a ready playback result. It removes dialog 3, applies
 * setTrackInfo with the item and result, resets the scroll offset, sets showingTrackInfo and shows
 * dialog 2. It then reports the item's URI to onTrackInfoShown.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class TrackReadyRunnableB implements Runnable {
    final Audio163752 activity;
    final AudioItem item;
    final PlaybackResult result;

    TrackReadyRunnableB(Audio163752 audio163752, AudioItem audioItem, PlaybackResult playbackResult) {
        this.activity = audio163752;
        this.item = audioItem;
        this.result = playbackResult;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.result);
        this.activity.resetInfoScrollY();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // This notification runs only after dialog 2 has been requested.
        this.activity.onTrackInfoShown(this.item.getUri());
    }
}
