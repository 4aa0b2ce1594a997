/*
 * Once a track's load result is ready, it closes dialog 3 and fills in metadata through
 * showMetadata2. It then resets the scroll, marks the info shown, opens dialog 2 and reports the
 * uri.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class PrepareTrackRunnableAlt implements Runnable {
    PrepareTrackRunnableAlt(Audio163748 audio163748, AudioItem audioItem,
            PlaybackResult result) {
        activity = audio163748;
        track = audioItem;
        loadResult = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.showMetadata2(track, loadResult);
        activity.resetInfoScrollY();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.onTrackInfoShown(track.getUri());
    }

	final Audio163748 activity;
    final AudioItem track;
    final PlaybackResult loadResult;
}
