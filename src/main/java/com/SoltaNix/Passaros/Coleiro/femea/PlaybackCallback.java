/*
 * Hands a track's playback result to the activity's handleTrackLoaded.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class PlaybackCallback implements PlaybackListener2 {
    PlaybackCallback(Audio163747 audio163747, AudioItem audioItem) {
        activity = audio163747;
        track = audioItem;
    }

    @Override
    public final void onPlaybackResult(PlaybackResult result) {
        Audio163747.handleTrackLoaded(activity, track, result);
    }

    @Override
    public final void onPlaybackError(String url, int errorCode) {
        // Error codes -1 and -3 store the url as the activity's failedSource. Codes -2 and -4, and
        // any other code, are ignored.
        switch (errorCode) {
        case -1: 
        case -3: 
            activity.failedSource = url;
            break;

        case -4: 
        case -2: 
        default:
            break;
        }
    }

	final Audio163747 activity;
    final AudioItem track;
}
