/*
 * Turns the map into UTF-8 JSON bytes before opening the file, so a failing toJson leaves the
 * earlier file as it was. openFileOutput without append replaces the old contents, and the
 * broadcast carries the filename back.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;

/** Writes the cache map it is handed to the private file FILENAME; broadcasts SAVED or ERROR. */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap cache = intent.getParcelableExtra(AudioCacheService.EXTRA_CACHE);
		String result = "SAVED";
		try {
			byte[] json = cache.toJson().toString().getBytes("UTF-8");
			OutputStream out = openFileOutput(filename, MODE_PRIVATE);
			try {
				out.write(json);
			} finally {
				out.close();
			}
		} catch (IOException | JSONException | RuntimeException e) {
			e.printStackTrace();
			result = "ERROR";
		}
		Intent answer = new Intent("com.SoltaNix.Passaros.Coleiro.femea.AudioCacheSaver.broadcast." + result);
		answer.addCategory(Intent.CATEGORY_DEFAULT);
		answer.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		sendBroadcast(answer);
	}
}
