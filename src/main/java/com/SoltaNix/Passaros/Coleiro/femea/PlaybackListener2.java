package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Receives a live stream's status from a TrackMetadataTask, or the reason it could not be read:
 * -1 the status page could not be fetched, -2 the stream URL is not a URL, -3 the page is not a
 * status line.
 */
public interface PlaybackListener2 {
	void onPlaybackResult(PlaybackResult result);

	/**
	 * url is the stream's URL; errorCode is -1, -2 or -3.
	 */
	void onPlaybackError(String url, int errorCode);
}
