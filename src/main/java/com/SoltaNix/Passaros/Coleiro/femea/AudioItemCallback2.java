package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Passes playback results for one item back to its activity and records the URL whose status
 * could not be read.
 */
final class AudioItemCallback2
    implements PlaybackListener2
{

    AudioItemCallback2(Audio163753 audio163753, AudioItem audioitem)
    {
        activity = audio163753;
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

    final Audio163753 activity;
    final AudioItem item;
}
