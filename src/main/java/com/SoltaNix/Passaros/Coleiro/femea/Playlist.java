package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ordered tracks of one screen, shared by the screen, its playlist manager and AudioService:
 * the current track, play order, repeat mode and the player state last seen for it. Its id is
 * "AudioNNNNNN/playlist_..."; the part before the last "/" is the asset folder of its tracks.
 * Properties that a playlist manager carries over from one expansion to the next are kept by name.
 */
public class Playlist {

	private final String id;
	/** Tracks in playing order (shuffled when the play order is SHUFFLE). */
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	/** The same tracks in the order they were built. */
	private final List<AudioItem> builtOrder = new ArrayList<AudioItem>();
	/**
	 * Values are read loosely: the number and boolean getters give 0 or false for a wrong type
	 * rather than throwing.
	 */
	final Map<String, Object> properties = new HashMap<String, Object>();
	/**
	 * -1 means no current track; setCurrentIndex maps every invalid index to -1.
	 */
	private int currentIndex = -1;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, List<AudioItem> tracks) {
		// A null id becomes "", which has no folder.
		this.id = id == null ? "" : id;
		items.addAll(tracks);
		builtOrder.addAll(tracks);
	}

	/**
	 * Whether the screen's track arrays name a remote playlist to expand, so that the screen loads
	 * its saved playlist through its playlist manager instead of building it at once.
	 */
	public static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesResId);
		String[] files = res.getStringArray(filesResId);
		// Arrays of unequal length are read only up to the shorter one.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.parse(types[i]) == TrackType.M3U) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	/** Asset folder of the bundled tracks: the id up to its last "/", or "" when it has none. */
	public String getFolder() {
		// For example, "Audio163691/playlist_a" gives "Audio163691".
		int slash = id.lastIndexOf('/');
		return slash < 0 ? "" : id.substring(0, slash);
	}

	public int size() {
		return items.size();
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getUri(int index) {
		AudioItem item = getItem(index);
		return item == null ? null : item.getUri();
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			// Matches by isSameAs, not by reference; with duplicates, the first match wins.
			if (items.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isCurrentIndex(int index) {
		return index != -1 && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * Moves to the next track. A track that ended repeats under ONE_TRACK; past the last track the
	 * playlist wraps to the first under ALL_TRACKS and otherwise stays where it is.
	 *
	 * @return false when there is no next track.
	 */
	public boolean next(TrackAdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		// ONE_TRACK repeats only on completion; any other reason advances.
		if (reason == TrackAdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK
				&& currentIndex != -1) {
			return true;
		}
		if (currentIndex + 1 < items.size()) {
			// From -1, the first track becomes current.
			currentIndex++;
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			// With 3 tracks at index 2, ALL_TRACKS goes to 0; other modes return false and stay at
			// 2.
			currentIndex = 0;
		} else {
			return false;
		}
		return true;
	}

	/** Moves to the previous track; before the first it wraps to the last under ALL_TRACKS. */
	public boolean previous() {
		// From -1 under ALL_TRACKS this goes to the last track, not the first.
		if (currentIndex > 0) {
			currentIndex--;
		} else if (repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty()) {
			currentIndex = items.size() - 1;
		} else {
			return false;
		}
		return true;
	}

	/** Puts the tracks in a random order; the current track stays current. */
	public void shuffle() {
		AudioItem current = getCurrentItem();
		// builtOrder is left alone so that SEQUENTIAL can restore it.
		Collections.shuffle(items);
		if (current != null) {
			// Uses equals, unlike indexOf(AudioItem), which uses isSameAs.
			currentIndex = items.indexOf(current);
		}
	}

	public PlayOrder getPlayOrder() {
		return playOrder;
	}

	/** SEQUENTIAL puts the tracks back in their built order; SHUFFLE is applied by shuffle(). */
	public void setPlayOrder(PlayOrder order) {
		playOrder = order == null ? PlayOrder.SEQUENTIAL : order;
		// SHUFFLE leaves the current order as it is; callers shuffle afterwards.
		if (playOrder == PlayOrder.SEQUENTIAL) {
			AudioItem current = getCurrentItem();
			items.clear();
			items.addAll(builtOrder);
			if (current != null) {
				currentIndex = items.indexOf(current);
			}
		}
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode == null ? RepeatMode.OFF : mode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState state) {
		playerState = state == null ? PlayerState.Stopped : state;
	}

	/** Same object, or the same id with the same tracks in the same order. */
	public boolean isIdentical(Object other) {
		return other == this
				|| (other instanceof Playlist && isSamePlaylist((Playlist) other) && hasSameOrder((Playlist) other));
	}

	/** Built from the same source (same id). */
	public boolean isSamePlaylist(Playlist other) {
		// Only the ids are compared; tracks and order may differ.
		return other != null && id.equals(other.id);
	}

	/** A playlist from the same source, whose instance a screen may adopt. */
	public boolean hasSameSource(Playlist other) {
		return isSamePlaylist(other);
	}

	/** The same tracks in the same order. */
	public boolean hasSameOrder(Playlist other) {
		// Compares playing order, so the same tracks shuffled differently do not have the same
		// order.
		if (other == null || other.items.size() != items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isSameAs(other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** Tracks in their built order, for saving. */
	List<AudioItem> getBuiltOrder() {
		// The live list, not a copy; changes to it reach the playlist.
		return builtOrder;
	}

	/** Tracks in playing order, for saving and restoring. */
	List<AudioItem> getItems() {
		// The live list; changing it changes the playing order.
		return items;
	}

	// Properties carried over by the playlist managers from one expansion to the next.

	private String text(String key) {
		Object value = properties.get(key);
		// Values that are not strings are given by toString; missing keys give null.
		return value == null ? null : value.toString();
	}

	private long number(String key) {
		Object value = properties.get(key);
		// Values that are not numbers, including numeric strings, read as 0.
		return value instanceof Number ? ((Number) value).longValue() : 0L;
	}

	public String getName() { return text("name"); }
	public String getTitle() { return text("title"); }
	public String getDescription() { return text("description"); }
	public String getType() { return text("type"); }
	public String getUnknownTitle() { return text("unknownTitle"); }
	public String getArtist() { return text("artist"); }
	public String getArtistUrl() { return text("artistUrl"); }
	public String getAlbum() { return text("album"); }
	public String getAlbumUrl() { return text("albumUrl"); }
	public long getDate() { return number("date"); }
	public long getCreationTime() { return number("creationTime"); }
	public long getPausedTime() { return number("pausedTime"); }
	public long getDuration() { return number("duration"); }
	public long getInterval() { return number("interval"); }
	/**
	 * Stored as a number and narrowed to int; values past the int range wrap.
	 */
	public int getPlayingTrackIndex() { return (int) number("playingTrackIndex"); }
	public int getRepeatCount() { return (int) number("repeatCount"); }
	public int getMode() { return (int) number("mode"); }
	/**
	 * Only Boolean.TRUE counts; the string "true" reads as false.
	 */
	public boolean isPlayingExpanded() { return Boolean.TRUE.equals(properties.get("playingExpanded")); }
	public Object getSettings() { return properties.get("settings"); }
	public Object getOptions() { return properties.get("options"); }
	public Object getExtras() { return properties.get("extras"); }

	public String[] getTracks() {
		Object value = properties.get("tracks");
		// A missing value or one that is not an array gives a new empty array, never null.
		return value instanceof String[] ? (String[]) value : new String[0];
	}
}
