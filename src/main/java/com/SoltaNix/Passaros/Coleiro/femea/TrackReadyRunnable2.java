/*
 * Shows the track-info dialog once a playback result is ready. It removes dialog 3, passes the
 * item and result to setTrackInfo, resets the scroll offset, sets showingTrackInfo, shows dialog 2
 * and finally calls onTrackInfoShown with the item's URI.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class TrackReadyRunnable2 implements Runnable {
    final Audio163751 activity;
    final AudioItem item;
    final PlaybackResult result;

    TrackReadyRunnable2(Audio163751 audio163751, AudioItem audioItem, PlaybackResult playbackResult) {
        this.activity = audio163751;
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
        // This call comes after showDialog, so the dialog is already requested when it runs.
        this.activity.onTrackInfoShown(this.item.getUri());
    }
}
