/*
 * Keeps one CacheItem per URI. Writes go through entry(), which adds a record the first time a URI
 * is touched, while reads fall back to CacheItem.empty() and never add one, so hasItem turns true
 * only after a setter has run. setStatus calls the listener only when the state really changes,
 * and the JSON form holds one object per URI.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The cache entries, keyed by URI; cached files go to the "audio" folder of the app's cache.
 * Travels to AudioCacheSaver and back from AudioCacheLoader as a Parcelable; saved as JSON.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {

	/** A map that holds nothing. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	/**
	 * Not part of the JSON, so a map rebuilt by fromJson or read from a parcel starts without a
	 * listener.
	 */
	private CacheListener listener;

	private CacheItem entry(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public CacheState getStatus(String uri) {
		return getItem(uri).state;
	}

	@Override
	public String getPath(String uri) {
		return getItem(uri).path;
	}

	/** A file name of its own for each URI, keeping the URI's extension. */
	@Override
	public String getName(String uri) {
		String last = uri.substring(uri.lastIndexOf('/') + 1);
		int dot = last.lastIndexOf('.');
		// Example: for "a/b/song.mp3", last is "song.mp3", dot is 4 and 8 - 4 = 4, so the
		// extension is ".mp3" and the name is the hex hash, "_12" and ".mp3". A name that starts
		// with its only dot, or has more than four characters after the dot, gets no extension.
		String extension = dot > 0 && last.length() - dot <= 5 ? last.substring(dot) : "";
		return Integer.toHexString(uri.hashCode()) + "_" + uri.length() + extension;
	}

	@Override
	public String getTempPath(String uri) {
		return new File(getCachePath(), getName(uri)).getPath();
	}

	@Override
	public boolean isDownloaded(String uri) {
		return getItem(uri).dirty;
	}

	@Override
	public boolean hasItem(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public void setProgress(String uri, int percent) {
		entry(uri).progress = percent;
	}

	@Override
	public String getCachePath() {
		// Needs AudioApplication.onCreate to have stored the context. Only builds the path; it
		// does not create the folder.
		return new File(AudioApplication.getContext().getCacheDir(), "audio").getPath();
	}

	@Override
	public void setItem(String uri, int length, CacheState status) {
		// Length is stored before setStatus, so a listener that reads the item sees the new
		// length.
		entry(uri).length = length;
		setStatus(uri, status);
	}

	@Override
	public void setStatus(String uri, CacheState status) {
		CacheItem item = entry(uri);
		if (item.state != status) {
			item.state = status;
			if (listener != null) {
				listener.onStatusChanged(uri, status);
			}
		}
	}

	@Override
	public void setPath(String uri, String path) {
		// Null becomes "", so toJson always writes a "path" string that fromJson's getString can
		// read back.
		entry(uri).path = path == null ? "" : path;
	}

	@Override
	public void setDirty(String uri, boolean dirty) {
		entry(uri).dirty = dirty;
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			// State is written by its enum name, so CacheState.valueOf in fromJson can restore it.
			json.put(entry.getKey(), new JSONObject().put("path", item.path).put("length", item.length)
					.put("state", item.state.name()).put("progress", item.progress).put("dirty", item.dirty));
		}
		return json;
	}

	static AudioCacheMap fromJson(JSONObject json) throws JSONException {
		AudioCacheMap map = new AudioCacheMap();
		for (Iterator<String> uris = json.keys(); uris.hasNext();) {
			String uri = uris.next();
			// A missing key or a wrong type throws JSONException, and an unknown state name makes
			// valueOf throw IllegalArgumentException.
			JSONObject values = json.getJSONObject(uri);
			CacheItem item = map.entry(uri);
			item.path = values.getString("path");
			item.length = values.getInt("length");
			item.state = CacheState.valueOf(values.getString("state"));
			item.progress = values.getInt("progress");
			item.dirty = values.getBoolean("dirty");
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		try {
			// writeToParcel cannot throw checked exceptions, so a JSON failure becomes an
			// unchecked one; CREATOR does the same when reading.
			out.writeString(toJson().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			try {
				return fromJson(new JSONObject(in.readString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
