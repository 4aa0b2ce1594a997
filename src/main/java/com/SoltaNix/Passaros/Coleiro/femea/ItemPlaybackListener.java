package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Forwards a playback result for one item to the activity and keeps the message for some error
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
    public final void onPlaybackError(String msg, int error) {

        // Codes -3 and -1 keep the message as lastHtml; other codes leave it unchanged.
        switch(error) {
            case -3:
                activity.lastHtml = msg;
                break;

            case -1:
                activity.lastHtml = msg;
                break;
        }

        final String errorMsg = "onError: " + error + " for: " + msg;
    }
}
