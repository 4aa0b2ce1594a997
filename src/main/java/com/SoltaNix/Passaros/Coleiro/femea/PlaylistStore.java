package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Saves a Playlist to, or loads one from, a JSON file in the app's private files, with the time
 * it was saved. A playlist manager may set state to CANCELLED from another thread; a load then
 * keeps no result.
 */
public class PlaylistStore {

	/**
	 * Volatile because a playlist manager writes CANCELLED from another thread during load.
	 */
	volatile TaskState state = TaskState.PENDING;
	/** When the loaded file was saved, in milliseconds since the epoch. */
	long timestamp;
	private Playlist playlist;

	/** A store to load a playlist into. */
	public PlaylistStore() {
	}

	/** A store that saves playlist. */
	public PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean hasFailed() {
		return state == TaskState.FAILED;
	}

	/** The playlist that load read, or null when it was cancelled or failed. */
	public Playlist getPlaylist(Context context) {
		// A save that finished also sets FINISHED, so a saving store returns the playlist it
		// saved.
		return state == TaskState.FINISHED ? playlist : null;
	}

	/**
	 * Reads the playlist saved in the private file fileName.
	 *
	 * @throws FileNotFoundException when there is no such file.
	 * @throws IOException when it cannot be read or is not a saved playlist.
	 */
	public void load(Context context, String fileName) throws FileNotFoundException, IOException {
		// A load cancelled before it starts never opens the file.
		if (isCancelled()) {
			return;
		}
		state = TaskState.RUNNING;
		InputStream in = context.openFileInput(fileName);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Cancellation is checked once per 8 KB chunk read.
			for (int n; (n = in.read(buffer)) != -1 && !isCancelled();) {
				bytes.write(buffer, 0, n);
			}
			if (isCancelled()) {
				return;
			}
			Playlist loaded = fromJson(new JSONObject(bytes.toString("UTF-8")));
			// The check and both stores happen under this object's lock, so a result is kept only
			// if no cancel was seen at this point.
			synchronized (this) {
				if (!isCancelled()) {
					playlist = loaded;
					state = TaskState.FINISHED;
				}
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing required key ends as FAILED, with the JSON error kept as
			// the cause.
			state = TaskState.FAILED;
			throw new IOException("Not a saved playlist: " + fileName, e);
		} finally {
			in.close();
		}
	}

	/** Writes the playlist to the private file fileName, stamped with the current time. */
	public void save(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;
		try {
			// Taken before toJson, which writes this timestamp into the file.
			timestamp = System.currentTimeMillis();
			byte[] json = toJson(playlist).toString().getBytes("UTF-8");
			// MODE_PRIVATE replaces any file of that name.
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(json);
			} finally {
				out.close();
			}
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Cannot save the playlist to " + fileName, e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	private JSONObject toJson(Playlist list) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("timestamp", timestamp);
		json.put("id", list.getId());
		json.put("currentIndex", list.getCurrentIndex());
		json.put("playOrder", list.getPlayOrder().name());
		json.put("repeatMode", list.getRepeatMode().name());
		// "items" holds the tracks in built order. "order" holds, for each track in play order,
		// its index in built: built [A,B,C] played as [C,A,B] gives [2,0,1].
		List<AudioItem> built = list.getBuiltOrder();
		JSONArray items = new JSONArray();
		for (AudioItem item : built) {
			items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
					.put("description", item.getDescription()).put("type", item.getType().name())
					.put("album", item.getAlbum()).put("artist", item.getArtist()).put("year", item.getYear()));
		}
		json.put("items", items);
		JSONArray order = new JSONArray();
		for (AudioItem item : list.getItems()) {
			order.put(built.indexOf(item));
		}
		json.put("order", order);
		JSONObject properties = new JSONObject();
		for (Map.Entry<String, Object> property : list.properties.entrySet()) {
			// wrap turns a String[] into a JSONArray; fromJson turns arrays back into String[].
			properties.put(property.getKey(), JSONObject.wrap(property.getValue()));
		}
		json.put("properties", properties);
		return json;
	}

	private Playlist fromJson(JSONObject json) throws JSONException {
		timestamp = json.getLong("timestamp");
		JSONArray items = json.getJSONArray("items");
		List<AudioItem> built = new ArrayList<AudioItem>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			// A missing title or description reads as "". The type must be a current TrackType
			// name, or valueOf throws.
			AudioItem audioItem = new AudioItem(item.getString("uri"), item.optString("title"),
					item.optString("description"), TrackType.valueOf(item.getString("type")));
			// A null default keeps a missing tag null rather than "".
			audioItem.setTags(item.optString("album", null), item.optString("artist", null), item.optString("year", null));
			built.add(audioItem);
		}
		Playlist list = new Playlist(json.getString("id"), built);
		list.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
		list.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
		JSONArray order = json.getJSONArray("order");
		// The play order is rebuilt from the saved indexes: [2,0,1] over built [A,B,C] gives
		// [C,A,B].
		list.getItems().clear();
		for (int i = 0; i < order.length(); i++) {
			list.getItems().add(built.get(order.getInt(i)));
		}
		list.setCurrentIndex(json.getInt("currentIndex"));
		JSONObject properties = json.getJSONObject("properties");
		for (Iterator<String> keys = properties.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = properties.get(key);
			// Array properties such as "tracks" come back as String[], the type setTracks stores.
			if (value instanceof JSONArray) {
				String[] values = new String[((JSONArray) value).length()];
				for (int i = 0; i < values.length; i++) {
					values[i] = ((JSONArray) value).getString(i);
				}
				value = values;
			}
			list.properties.put(key, value);
		}
		return list;
	}
}
