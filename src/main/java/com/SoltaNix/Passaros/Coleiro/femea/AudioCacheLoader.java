package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the cache map saved in the private file FILENAME and broadcasts LOADED with it (an empty
 * map when there is no such file yet), or ERROR when the file cannot be read.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap cache;
		try {
			cache = read(filename);
		} catch (FileNotFoundException e) {
			cache = new AudioCacheMap();
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			cache = null;
		}
		Intent answer = new Intent("com.SoltaNix.Passaros.Coleiro.femea.AudioCacheLoader.broadcast."
				+ (cache != null ? "LOADED" : "ERROR"));
		answer.addCategory(Intent.CATEGORY_DEFAULT);
		// Both answers carry the file name back to the receiver.
		answer.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		if (cache != null) {
			answer.putExtra(AudioCacheService.EXTRA_CACHE, cache);
		}
		sendBroadcast(answer);
	}

	private AudioCacheMap read(String filename) throws IOException, JSONException {
		InputStream in = openFileInput(filename);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads to end of stream in 8 KB chunks; the whole file is held in memory before it is
			// parsed.
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			return AudioCacheMap.fromJson(new JSONObject(bytes.toString("UTF-8")));
		} finally {
			in.close();
		}
	}
}
