/*
 * Shows track info once the load result is ready. It closes dialog 3, fills in the metadata and
 * resets the scroll, then marks the info shown, opens dialog 2 and reports the track's uri.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class PrepareTrackRunnable implements Runnable {
    PrepareTrackRunnable(Audio163747 audio163747, AudioItem audioItem,
            PlaybackResult result) {
        activity = audio163747;
        track = audioItem;
        loadResult = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.showMetadata(track, loadResult);
        activity.resetInfoScrollY();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.onTrackInfoShown(track.getUri());
    }

	final Audio163747 activity;
    final AudioItem track;
    final PlaybackResult loadResult;
}
