/*
 * Each setter stores one value and returns the builder, so calls chain; unset values reach
 * TrackMetadata as null. build may be called more than once, each time making a new TrackMetadata
 * from the current values.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

/** Builds a TrackMetadata from the tags read off a file. */
public final class MetadataBuilder {

	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	public MetadataBuilder title(String title) {
		this.title = title;
		return this;
	}

	public MetadataBuilder artist(String artist) {
		this.artist = artist;
		return this;
	}

	public MetadataBuilder album(String album) {
		this.album = album;
		return this;
	}

	public MetadataBuilder year(String year) {
		this.year = year;
		return this;
	}

	public MetadataBuilder duration(String duration) {
		this.duration = duration;
		return this;
	}

	public MetadataBuilder genre(String genre) {
		this.genre = genre;
		return this;
	}

	public TrackMetadata build() {
		// All six are strings, so the order must match TrackMetadata's constructor; a swap would
		// still compile.
		return new TrackMetadata(title, artist, album, year, duration, genre);
	}
}
