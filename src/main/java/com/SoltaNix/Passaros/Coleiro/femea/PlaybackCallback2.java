package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Listener for the track load: hands a loaded result to the activity and
 * remembers the URL for certain error codes.
 */
final class PlaybackCallback2 implements PlaybackListener2 {

    final Audio163750 audio;
    final AudioItem item;

    PlaybackCallback2(Audio163750 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onPlaybackResult(PlaybackResult info) {
        // The result goes to the activity together with the item it was requested for.
        this.audio.showTrackInfo(this.item, info);
    }

    @Override
    public final void onPlaybackError(String url, int error) {
        // Only error codes -1 and -3 keep the url in lastHtml; all other codes change nothing.
        switch (error) {
            case -1:
            case -3:
                this.audio.lastHtml = url;
                break;
            default:
                break;
        }
    }
}
