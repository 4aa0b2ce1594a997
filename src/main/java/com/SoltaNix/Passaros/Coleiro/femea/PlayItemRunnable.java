/*
 * Swaps loading dialog 3 for track-info dialog 2 for one item. It stores the item and its playback
 * result, resets the scroll offset, sets showingTrackInfo and then reports the item's URI to
 * onTrackInfoShown.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class PlayItemRunnable implements Runnable {
	final Audio163692 audio;
	final AudioItem item;
	final PlaybackResult result;

	PlayItemRunnable(Audio163692 audio, AudioItem item, PlaybackResult result) {
		this.audio = audio;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);

		this.audio.setTrackInfo(this.item, this.result);
		Audio163692.resetInfoScrollY(this.audio);
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
		Audio163692.onTrackInfoShown(this.audio, this.item.getUri());
	}
}
