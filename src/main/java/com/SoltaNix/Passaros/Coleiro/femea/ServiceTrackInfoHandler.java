/*
 * Shows fetched metadata for one item of Audio163692. It closes loading dialog 3, clears the
 * pending item, takes title and description from the item and artist, album and year from the
 * metadata, and blanks shoutcast. Then it resets the scroll offset, sets showingTrackInfo, clears
 * the task reference and opens dialog 2.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

final class ServiceTrackInfoHandler implements MetadataCallback2 {
	final Audio163692 audio;
	final AudioItem item;

	ServiceTrackInfoHandler(Audio163692 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata m) {
		this.audio.removeDialog(3);
		Audio163692.clearPendingItem(this.audio);
		this.audio.trackTitle = this.item.getTitle();
		// A null result still opens the dialog, with empty artist, album and year.
		if (m != null) {
			this.audio.trackArtist = m.getArtist();
			this.audio.trackAlbum = m.getAlbum();
			this.audio.trackYear = m.getYear();
		} else {
			this.audio.trackArtist = "";
			this.audio.trackAlbum = "";
			this.audio.trackYear = "";
		}
		this.audio.trackShoutcast = "";
		this.audio.trackDescription = this.item.getDescription();
		Audio163692.resetInfoScrollY(this.audio);
		this.audio.showingTrackInfo = true;
		Audio163692.clearTrackInfoTask(this.audio);
		this.audio.showDialog(2);
	}
}
