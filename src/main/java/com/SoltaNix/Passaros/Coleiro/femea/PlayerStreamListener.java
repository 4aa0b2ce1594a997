package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Passes a ready result on to the activity and keeps the message of error types -3 and -1 in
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
	public final void onPlaybackError(String message, int type) {
		String errorString = "onError: " + type + " for: " + message;
		switch (type) {
		case -3:
		case -1:
			this.audio.lastBadHtml = message;
			break;
		default:
			break;
		}
	}
}
