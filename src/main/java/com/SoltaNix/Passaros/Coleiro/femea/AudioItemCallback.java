package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Passes playback results for one item back to its activity and records the URL whose status
 * could not be read.
 */
final class AudioItemCallback
    implements PlaybackListener2
{

    AudioItemCallback(Audio163752 audio163752, AudioItem audioitem)
    {
        activity = audio163752;
        item = audioitem;
    }

    public final void onPlaybackResult(PlaybackResult result)
    {
        activity.showTrackInfo(item, result);
    }

    public final void onPlaybackError(String url, int errorCode)
    {
        // Only codes -3 and -1 record the failing URL; every other code is ignored.
        switch (errorCode)
        {
        case -3:
        case -1:
            activity.lastBadHtml = url;
            break;
        default:
            break;
        }
    }

    final Audio163752 activity;
    final AudioItem item;
}
