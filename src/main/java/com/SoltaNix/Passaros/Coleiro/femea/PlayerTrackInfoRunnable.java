/*
 * Shows track info built from the item alone. It closes dialog 3, clears the pending item and
 * task, takes title and description from the item and blanks artist, album, year and shoutcast.
 * Then it resets the scroll offset and opens dialog 2.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class PlayerTrackInfoRunnable implements Runnable {
	final Audio163691 audio;
	final AudioItem item;
	
	PlayerTrackInfoRunnable(Audio163691 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Audio163691.clearPendingItem(this.audio);
		Audio163691.clearTrackInfoTask(this.audio);
		this.audio.trackInfoTitle = this.item.getTitle();
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		Audio163691.resetInfoScrollY(this.audio);
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
