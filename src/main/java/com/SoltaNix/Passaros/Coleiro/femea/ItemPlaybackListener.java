package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Forwards a playback result for one item to the activity and keeps the URL for some error
 * codes.
 */
final class ItemPlaybackListener implements PlaybackListener2 {
    final Audio163688 activity;
    final AudioItem item;

    ItemPlaybackListener(Audio163688 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onPlaybackResult(PlaybackResult result) {
        Audio163688.postTrackInfo(activity, item, result);
    }
    @Override
    public final void onPlaybackError(String url, int errorCode) {

        // Codes -3 and -1 keep the URL as lastHtml; other codes leave it unchanged.
        switch(errorCode) {
            case -3:
                activity.lastHtml = url;
                break;

            case -1:
                activity.lastHtml = url;
                break;
        }
    }
}
