/*
 * Runs in the background on a stream URL and turns the server's status page into a PlaybackResult,
 * then reports to a PlaybackListener2 on the main thread. doInBackground writes url and errorCode
 * and onPostExecute reads them afterwards, so every null result carries one of the codes -1, -2 or
 * -3. Cancelling drops the listener so nothing is reported.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches a live stream's status page (7.html beside the stream URL) off the main thread and
 * parses its status line: current listeners, stream status, peak listeners, maximum listeners,
 * unique listeners, bitrate, song title.
 */
public final class TrackMetadataTask extends AsyncTask<String, Void, PlaybackResult> {

	private static final int TIMEOUT_MILLIS = 15000;

	private PlaybackListener2 listener;
	private String url;
	private int errorCode;

	public TrackMetadataTask(PlaybackListener2 listener) {
		this.listener = listener;
	}

	@Override
	protected PlaybackResult doInBackground(String... streamUrls) {
		url = streamUrls[0];
		String page;
		try {
			// The page is resolved against the stream URL, so a stream path /radio/live gives
			// /radio/7.html and /radio/live/ gives /radio/live/7.html. A bad URL is code -2, and
			// any network or HTTP failure is -1.
			page = fetch(new URL(new URL(url), "7.html"));
		} catch (MalformedURLException e) {
			errorCode = -2;
			return null;
		} catch (IOException e) {
			errorCode = -1;
			return null;
		}
		// Tags are stripped first, and the limit of 7 keeps later commas in the song title, so
		// 3,1,10,100,5,128,Song, Part 2 yields the title "Song, Part 2".
		String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		// Fewer than seven fields, or a non-number in the first six, throws here and becomes code
		// -3.
		try {
			return new PlaybackResult(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
		} catch (RuntimeException e) {
			errorCode = -3;
			return null;
		}
	}

	private static String fetch(URL page) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) page.openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		// SHOUTcast servers answer 7.html only to browsers.
		connection.setRequestProperty("User-Agent", "Mozilla/5.0");
		try {
			// Any status but 200 becomes an IOException, which the caller reports as -1.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs whether the read succeeded or threw.
			connection.disconnect();
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	@Override
	protected void onPostExecute(PlaybackResult result) {
		// A cancelled task reports nothing, whether or not onCancelled has already cleared the
		// listener.
		if (isCancelled() || listener == null) {
			return;
		}
		if (result != null) {
			listener.onPlaybackResult(result);
		} else {
			listener.onPlaybackError(url, errorCode);
		}
	}
}
