package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist: its URI (an asset file name relative to the playlist's folder, or a
 * URL), title, description, type and the tags shown in the now-playing text.
 */
public class AudioItem implements Parcelable {

	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType type;
	/**
	 * The tags may stay null; only setTags and unparcelling set them.
	 */
	private String album;
	private String artist;
	private String year;

	public AudioItem(String uri, String title, String description, TrackType type) {
		// Nulls become "" and ASSET, so these four getters never return null.
		this.uri = uri == null ? "" : uri;
		this.title = title == null ? "" : title;
		this.description = description == null ? "" : description;
		this.type = type == null ? TrackType.ASSET : type;
	}

	/** The "no track" sentinel; no real item is the same as it. */
	public static AudioItem empty() {
		return EMPTY;
	}

	/** Null-safe: two nulls are the same, a null and an item are not. */
	public static boolean areSame(AudioItem a, AudioItem b) {
		return a == null ? b == null : a.isSameAs(b);
	}

	public boolean isSameAs(AudioItem other) {
		if (other == this) {
			return true;
		}
		// Description and tags are ignored. EMPTY matches only itself, even against an item built
		// with the same empty values.
		return other != null && other != EMPTY && this != EMPTY && uri.equals(other.uri)
				&& title.equals(other.title) && type == other.type;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public TrackType getType() {
		return type;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getYear() {
		return year;
	}

	void setTags(String album, String artist, String year) {
		this.album = album;
		this.artist = artist;
		this.year = year;
	}

	/** A bundled file, opened with getAssets().openFd(folder + "/" + uri). */
	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	/** A remote file or stream, which the cache may download (streams are refused by callers). */
	public boolean isCacheable() {
		// Needs a non-empty URI, so a URL item with an empty URI is not cacheable.
		return (type == TrackType.URL || type == TrackType.STREAM) && !TextUtils.isEmpty(uri);
	}

	/** Whether the URI is a web address worth showing and sharing with the title. */
	public boolean hasUri() {
		return !isAsset() && !TextUtils.isEmpty(uri);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		// Written by name, so the reader's valueOf needs a constant of that name. The reads in
		// createFromParcel must follow this exact order.
		out.writeString(type.name());
		out.writeString(album);
		out.writeString(artist);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Arguments are evaluated left to right, matching the order of the writes.
			// Unparcelling EMPTY gives a new object, which isSameAs no longer treats as the
			// sentinel.
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.valueOf(in.readString()));
			item.setTags(in.readString(), in.readString(), in.readString());
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	@Override
	public String toString() {
		return title;
	}
}
