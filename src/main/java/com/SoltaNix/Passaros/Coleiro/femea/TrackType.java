package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Kind of a track, parsed from an entry of an AudioNNNNNN_track_types array: "asset" (a file
 * bundled in the assets, under the playlist's folder), "url" (a remote file), "stream" (a live
 * stream) or "m3u" (a remote M3U playlist that a playlist manager expands into its entries).
 */
public enum TrackType {
	ASSET("asset"), URL("url"), STREAM("stream"), M3U("m3u");

	private final String token;

	TrackType(String token) {
		this.token = token;
	}

	/** The type named by token; an unknown or empty token is a bundled asset. */
	public static TrackType parse(String token) {
		for (TrackType type : values()) {
			// Case and surrounding spaces are ignored, so " Stream " is STREAM; null compares as
			// "" and falls through to ASSET.
			if (type.token.equalsIgnoreCase(token == null ? "" : token.trim())) {
				return type;
			}
		}
		return ASSET;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Only STREAM counts as live; M3U is remote but not live.
	 */
	public boolean isLiveStream() {
		return this == STREAM;
	}
}
