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
        this.activity.showTrackInfo(this.item, playbackResult);
    }

    @Override
    public final void onPlaybackError(String str, int i) {
        // This message is built and then never used.
        String str2 = "onError: " + i + " for: " + str;
        switch (i) {
            case -3:
            // For codes -3 and -1 the string received is kept in lastHtml; -2 and any other code
            // are dropped.
            case -1:
                this.activity.lastHtml = str;
                return;
            case -2:
            default:
                return;
        }
    }
}
