package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Status of a SHOUTcast-style live stream, as its 7.html page gives it: current listeners,
 * stream status (1 online, 0 offline), peak, maximum and unique listeners, bitrate and the title
 * of the song on air.
 */
public final class PlaybackResult {

	/**
	 * All zeros with an empty title; one shared instance for every track that is not a live
	 * stream.
	 */
	private static final PlaybackResult EMPTY = new PlaybackResult(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	/**
	 * This is also zero in empty(), so it cannot tell an offline stream from a track that is not a
	 * stream.
	 */
	private final int streamStatus;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	PlaybackResult(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.streamStatus = streamStatus;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		// A null title becomes "", so getSongTitle never returns null.
		this.songTitle = songTitle == null ? "" : songTitle;
	}

	/** The status of a track that is not a live stream. */
	public static PlaybackResult empty() {
		return EMPTY;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getStreamStatus() {
		return streamStatus;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	/** Never null; "" when the page gave none. */
	public String getSongTitle() {
		return songTitle;
	}
}
