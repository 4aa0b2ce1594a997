package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Passes a live stream's status on to Audio163689's track info dialog, and remembers a status
 * page that could not be used.
 */
final class StreamStatusCallback implements PlaybackListener2 {
    final Audio163689 activity;
    final AudioItem item;

    StreamStatusCallback(Audio163689 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onPlaybackResult(PlaybackResult result) {
        // The item is passed along so the dialog shows the track the status belongs to.
        Audio163689.deliverTrackInfo(activity, item, result);
    }

    @Override
    public final void onPlaybackError(String url, int error) {

        // Codes -3 and -1 keep the page as lastHtml, so it is not fetched again.
        if(error == -3 || error == -1) {
            activity.lastHtml = url;
        }
    }
}
