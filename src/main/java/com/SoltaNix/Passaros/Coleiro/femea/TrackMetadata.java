package com.SoltaNix.Passaros.Coleiro.femea;

/** Tags of one audio file; a tag the file lacks is null. */
public final class TrackMetadata {

	/**
	 * Built once from a MetadataBuilder with nothing set; empty() returns this same instance every
	 * time.
	 */
	private static final TrackMetadata EMPTY = new MetadataBuilder().build();

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	/**
	 * No argument is checked; a null stands for a tag the file lacks.
	 */
	TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/** The tags of a file that could not be read: none. */
	public static TrackMetadata empty() {
		return EMPTY;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getGenre() {
		return genre;
	}
}
