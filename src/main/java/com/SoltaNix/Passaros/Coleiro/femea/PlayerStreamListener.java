package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Passes a ready result on to the activity and keeps the URL of error codes -3 and -1 in
 * lastBadHtml.
 */
final class PlayerStreamListener implements PlaybackListener2 {
	final Audio163691 audio;
	final AudioItem item;

	PlayerStreamListener(Audio163691 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onPlaybackResult(PlaybackResult result) {
		this.audio.loadTrackInfo(this.item, result);
	}

	@Override
	public final void onPlaybackError(String url, int errorCode) {
		switch (errorCode) {
		// Only page failures keep the URL; -2, a malformed stream URL, is ignored.
		case -3:
		case -1:
			this.audio.lastBadHtml = url;
			break;
		default:
			break;
		}
	}
}
