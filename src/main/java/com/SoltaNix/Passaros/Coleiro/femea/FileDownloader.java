/*
 * A CANCEL intent is marked in onStartCommand, which runs on the main thread before the intent is
 * queued, so it can reach a download already running on the worker thread. The download loop
 * checks the shared synchronized set between buffer reads. Each handled download ends in a
 * broadcast whose action is the prefix, "broadcast." and the state name, carrying the source,
 * target path, autoplay flag and any error. A CANCEL sent before its download starts also cancels
 * it, since the mark stays until that URI's download is handled.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request at a time, sending the ACCEPT_HEADER and
 * refusing answers of the UNACCEPTABLE_MIME_TYPES. Broadcasts DOWNLOADING, then DOWNLOADED,
 * CANCELLED (after the CANCEL action for that URI) or ERROR; a failed download leaves no file.
 */
public class FileDownloader extends IntentService {

	private static final String PREFIX = "com.SoltaNix.Passaros.Coleiro.femea.FileDownloader.";
	static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * Synchronized because the main thread adds to it while the worker thread reads and removes.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Marked here and not in onHandleIntent, because that queue runs one intent at a time and
		// would reach the cancel only after the download it targets had ended.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled.add(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Cancel intents still reach the queue through super.onStartCommand; they were acted on
		// already and are skipped here.
		if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		String from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
		String to = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
		boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
		File file = new File(to);
		// Without OVERWRITE an existing file counts as done: no request is made and DOWNLOADED
		// goes out at once.
		if (!intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false) && file.exists()) {
			broadcast("DOWNLOADED", from, to, autoplay, null);
			return;
		}
		broadcast("DOWNLOADING", from, to, autoplay, null);
		try {
			if (download(from, file, intent.getStringExtra(AudioCacheService.EXTRA_ACCEPT_HEADER),
					intent.getStringArrayListExtra(AudioCacheService.EXTRA_UNACCEPTABLE_MIME_TYPES))) {
				broadcast("DOWNLOADED", from, to, autoplay, null);
			} else {
				// Removes the partial file, so the exists check above never takes a cancelled
				// download as complete.
				file.delete();
				broadcast("CANCELLED", from, to, autoplay, null);
			}
		} catch (IOException e) {
			file.delete();
			broadcast("ERROR", from, to, autoplay, e.getMessage());
		}
		// Clears the mark after a download attempt of any outcome, so a later request for this URI
		// starts uncancelled.
		cancelled.remove(from);
	}

	/** @return false when the download was cancelled. */
	private boolean download(String from, File file, String accept, ArrayList<String> unacceptable) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		if (accept != null) {
			connection.setRequestProperty("Accept", accept);
		}
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + from);
			}
			String type = connection.getContentType();
			// Keeps the type before any parameters, e.g. "audio/mpeg; charset=x" gives
			// "audio/mpeg"; a missing header gives "".
			String mimeType = type == null ? "" : type.split(";")[0].trim();
			if (unacceptable != null && unacceptable.contains(mimeType)) {
				throw new IOException("Unacceptable content type " + mimeType + " for " + from);
			}
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					// Checked after each read and before its write, so a cancel stops the copy
					// within one 8192-byte chunk; the finally blocks still close both streams and
					// disconnect.
					if (cancelled.contains(from)) {
						return false;
					}
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} finally {
			connection.disconnect();
		}
	}

	private void broadcast(String what, String from, String to, boolean autoplay, String error) {
		// E.g. what "DOWNLOADED" gives the action PREFIX + "broadcast.DOWNLOADED".
		Intent intent = new Intent(PREFIX + "broadcast." + what);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FROM_URI, from);
		intent.putExtra(AudioCacheService.EXTRA_TO_PATH, to);
		intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
		if (error != null) {
			intent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, error);
		}
		sendBroadcast(intent);
	}
}
