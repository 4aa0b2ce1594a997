package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a Playlist from a screen's four track arrays (files, titles, descriptions, types) and
 * the properties carried over from an older playlist. An entry of type "m3u" is expanded on
 * build(): its M3U file is fetched over HTTP and each of its entries becomes a track, so build()
 * must run off the main thread when the arrays hold one. cancel() may be called from another
 * thread while build() runs; build() then returns null.
 */
public class PlaylistExpander {

	private static final int TIMEOUT_MILLIS = 15000;

	private String id;
	/**
	 * Each entry is { file, title, description, type }; build() reads them by these indexes.
	 */
	private final List<String[]> entries = new ArrayList<String[]>();
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private int metadataCount;
	private int valueCount;
	/**
	 * Volatile because cancel() writes it from another thread while build() reads it.
	 */
	private volatile TaskState state = TaskState.PENDING;

	/** A builder for a screen, which names its playlist with setName. */
	public PlaylistExpander(Context context) {
	}

	/** A builder for a playlist manager: the id and name of the playlist being expanded. */
	public PlaylistExpander(String id, String name) {
		this.id = id;
		properties.put("name", name);
	}

	public PlaylistExpander setName(String id) {
		this.id = id;
		return this;
	}

	/** Adds the tracks of the four parallel string arrays named by their resource ids. */
	public PlaylistExpander setResources(Context context, int filesResId, int titlesResId,
			int descriptionsResId, int typesResId) {
		Resources res = context.getResources();
		return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
	}

	/** Adds one track per file; a missing title, description or type is left empty. */
	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		// A null files array adds nothing; the files array alone decides how many tracks are
		// added.
		for (int i = 0; files != null && i < files.length; i++) {
			// Shorter companion arrays give "" past their end: 3 files with 2 titles leave the
			// third title "".
			entries.add(new String[] { files[i], at(titles, i), at(descriptions, i), at(types, i) });
		}
		return this;
	}

	private static String at(String[] values, int i) {
		return values != null && i < values.length ? values[i] : "";
	}

	public PlaylistExpander setExpansion(PlaylistExpansion expansion) {
		return this;
	}

	public PlaylistExpander setPlayOrder(PlayOrder order) {
		playOrder = order;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
		return this;
	}

	public PlaylistExpander setActivityClassName(String className) {
		return set("activityClassName", className);
	}

	// Properties carried over from the playlist being expanded.

	private PlaylistExpander set(String key, Object value) {
		properties.put(key, value);
		return this;
	}

	public PlaylistExpander setTitle(String title) { return set("title", title); }
	public PlaylistExpander setDate(long date) { return set("date", date); }
	public PlaylistExpander setDescription(String description) { return set("description", description); }
	public PlaylistExpander setTracks(String[] tracks) { return set("tracks", tracks); }
	public PlaylistExpander setUnknownTitle(String title) { return set("unknownTitle", title); }
	public PlaylistExpander setPausedTime(long time) { return set("pausedTime", time); }
	public PlaylistExpander setPlayingTrackIndex(int index) { return set("playingTrackIndex", index); }
	public PlaylistExpander setPlayingExpanded(boolean expanded) { return set("playingExpanded", expanded); }
	public PlaylistExpander setArtist(String artist) { return set("artist", artist); }
	public PlaylistExpander withDescription(String description) { return set("description", description); }
	public PlaylistExpander withCreationTime(long time) { return set("creationTime", time); }
	public PlaylistExpander withTracks(String[] tracks) { return set("tracks", tracks); }
	public PlaylistExpander withType(String type) { return set("type", type); }
	public PlaylistExpander withDuration(long duration) { return set("duration", duration); }
	public PlaylistExpander withInterval(long interval) { return set("interval", interval); }
	public PlaylistExpander withRepeatCount(int count) { return set("repeatCount", count); }
	public PlaylistExpander withMode(int mode) { return set("mode", mode); }

	/** The artist URL, album and album URL, in that order. */
	public PlaylistExpander addMetadata(String value) {
		// Each call fills the next key. From the third call on, every value goes to "albumUrl":
		// four calls leave the fourth value there.
		return set(new String[] { "artistUrl", "album", "albumUrl" }[Math.min(metadataCount++, 2)], value);
	}

	/** The settings, options and extras, in that order. */
	public PlaylistExpander with(Object value) {
		// As in addMetadata: the third and later calls all write "extras", so the last one wins.
		return set(new String[] { "settings", "options", "extras" }[Math.min(valueCount++, 2)], value);
	}

	public void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	/**
	 * Builds the playlist, fetching and expanding its M3U entries.
	 *
	 * @return the playlist, or null when an M3U entry could not be fetched or the build was
	 * cancelled.
	 */
	public Playlist build() {
		// A build cancelled before it starts returns null and leaves state CANCELLED.
		if (isCancelled()) {
			return null;
		}
		state = TaskState.RUNNING;
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		try {
			for (String[] entry : entries) {
				TrackType type = TrackType.parse(entry[3]);
				if (type == TrackType.M3U) {
					// This blocks on the network until the whole M3U file is read or a timeout
					// fires.
					tracks.addAll(fetchM3u(entry[0]));
				} else {
					tracks.add(new AudioItem(entry[0], entry[1], entry[2], type));
				}
				// Cancellation is seen between entries. Inside fetchM3u it stops the reading at
				// the next line, and the partial list is dropped here.
				if (isCancelled()) {
					return null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Tracks gathered before the failure are discarded; the caller only gets null.
			state = TaskState.FAILED;
			return null;
		}
		Playlist playlist = new Playlist(id, tracks);
		// The carried-over properties are copied in after the playlist is made, so they sit beside
		// its own.
		playlist.properties.putAll(properties);
		playlist.setRepeatMode(repeatMode);
		playlist.setPlayOrder(playOrder);
		// Only a SHUFFLE order shuffles; other orders keep the entries in array order, with M3U
		// tracks in file order.
		if (playOrder == PlayOrder.SHUFFLE) {
			playlist.shuffle();
		}
		state = TaskState.FINISHED;
		return playlist;
	}

	/**
	 * The entries of the M3U file at url: each non-comment line is a track URL, titled by the
	 * #EXTINF line before it. A length of -1 in #EXTINF marks a live stream.
	 */
	private List<AudioItem> fetchM3u(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		try {
			// Any status but 200, a redirect included, throws here, and build() then reports
			// failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String title = null;
			boolean live = false;
			String line;
			// A cancel stops reading and returns the tracks read so far.
			while ((line = reader.readLine()) != null && !isCancelled()) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					int comma = line.indexOf(',');
					// The title is everything after the first comma: "#EXTINF:120,Artist - Song"
					// gives "Artist - Song". With no comma it is null, and the file name is used.
					title = comma < 0 ? null : line.substring(comma + 1).trim();
					live = line.startsWith("#EXTINF:-1");
				} else if (line.length() > 0 && !line.startsWith("#")) {
					// Relative lines are resolved against the playlist's URL: "song.mp3" in
					// .../radio/list.m3u becomes .../radio/song.mp3.
					String uri = new URL(new URL(url), line).toString();
					tracks.add(new AudioItem(uri, title != null ? title : uri.substring(uri.lastIndexOf('/') + 1), "",
							live ? TrackType.STREAM : TrackType.URL));
					// Reset so an #EXTINF line names only the entry that follows it.
					title = null;
					live = false;
				}
			}
			reader.close();
		} finally {
			// Runs on the non-200 throw too, so the connection is always released.
			connection.disconnect();
		}
		return tracks;
	}
}
