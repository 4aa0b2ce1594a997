/*
 * Listens for one item's playback lookup. A result is handed to activity.showTrackInfo with that
 * item. An error either records its URL on the activity or is dropped, depending on the code, and
 * dialogs are left alone.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class TrackLoadCallback implements PlaybackListener2 {
    final Audio163751 activity;
    final AudioItem item;

    TrackLoadCallback(Audio163751 audio163751, AudioItem audioItem) {
        this.activity = audio163751;
        this.item = audioItem;
    }

    @Override
    public final void onPlaybackResult(PlaybackResult playbackResult) {
        // The item captured at construction goes with the result, so the activity knows which
        // entry it belongs to.
        this.activity.showTrackInfo(this.item, playbackResult);
    }

    @Override
    public final void onPlaybackError(String url, int errorCode) {
        switch (errorCode) {
            case -3:
            // For codes -3 and -1 the URL is kept in lastHtml; -2 and any other code
            // are dropped.
            case -1:
                this.activity.lastHtml = url;
                return;
            case -2:
            default:
                return;
        }
    }
}
