package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Fills the track-info fields of the activity from loaded metadata and opens dialog 2.
 */
final class PlayerTrackInfoHandler implements MetadataCallback2 {
	final Audio163691 audio;
	final AudioItem item;
	
	PlayerTrackInfoHandler(Audio163691 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(TrackMetadata m) {
		// Dialog 3 is closed before the info dialog 2 opens; a null m still yields a dialog with
		// title and description and empty artist, album and year.
		this.audio.removeDialog(3);
		Audio163691.clearPendingItem(this.audio);
		this.audio.trackInfoTitle = this.item.getTitle();
		if (m != null) {
			this.audio.trackInfoArtist = m.getArtist();
			this.audio.trackInfoAlbum = m.getAlbum();
			this.audio.trackInfoYear = m.getYear();
		} else {
			this.audio.trackInfoArtist = "";
			this.audio.trackInfoAlbum = "";
			this.audio.trackInfoYear = "";
		}
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		
		Audio163691.resetInfoScrollY(this.audio);
		this.audio.showingTrackInfo = true;
		Audio163691.clearTrackInfoTask(this.audio);
		this.audio.showDialog(2);
	}
}
