package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Forwards resolved results to the activity and records the failing URL for error codes -3 and
 * -1.
 */
final class PlaybackListener implements PlaybackListener2 {

    final Audio163687 activity;
    final AudioItem item;

    PlaybackListener(Audio163687 audioActivity, AudioItem audioItem) {
        activity = audioActivity;
        item = audioItem;
    }

    @Override
    public final void onPlaybackResult(PlaybackResult r) {
        activity.postTrackInfo(item, r);
    }

    @Override
    public final void onPlaybackError(String url, int errorCode) {
        // Other codes are ignored.
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastHtml = url;
                break;

            default:
                break;
        }
    }
}
