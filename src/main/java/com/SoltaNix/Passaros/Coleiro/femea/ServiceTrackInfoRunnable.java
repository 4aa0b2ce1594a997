/*
 * Shows track info for an Audio163692 item without metadata. It closes dialog 3, clears the
 * pending item and task, takes title and description from the item, blanks the other fields,
 * resets the scroll offset and opens dialog 2.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class ServiceTrackInfoRunnable implements Runnable {
	final Audio163692 audio;
	final AudioItem item;
	
	ServiceTrackInfoRunnable(Audio163692 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Audio163692.clearPendingItem(this.audio);
		Audio163692.clearTrackInfoTask(this.audio);
		this.audio.trackTitle = this.item.getTitle();
		this.audio.trackArtist = "";
		this.audio.trackAlbum = "";
		this.audio.trackYear = "";
		this.audio.trackShoutcast = "";
		this.audio.trackDescription = this.item.getDescription();
		Audio163692.resetInfoScrollY(this.audio);
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
