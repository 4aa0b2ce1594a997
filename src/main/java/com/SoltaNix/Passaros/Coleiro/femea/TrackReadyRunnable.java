package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Closes the progress dialog, shows track info, then starts playback of the item.
 */
final class TrackReadyRunnable implements Runnable {
    final Audio163689 activity;
    final AudioItem item;
    final PlaybackResult callback;

    TrackReadyRunnable(Audio163689 activity, AudioItem item, PlaybackResult callback) {
        this.activity = activity;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {

        // Close progress dialog
        activity.removeDialog(3);

        Audio163689.applyTrackInfo(activity, item, callback);

        // The dialog opens scrolled to its top
        Audio163689.resetInfoScrollY(activity);

        // Mark the info dialog as showing
        activity.showingTrackInfo = true;

        // Show the track info dialog
        activity.showDialog(2);

        Audio163689.onTrackInfoShown(activity, item.getUri());
    }
}
