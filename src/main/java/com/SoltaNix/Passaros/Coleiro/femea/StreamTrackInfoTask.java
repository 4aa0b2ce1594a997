/*
 * Runs MediaMetadataRetriever on the first URL in a background thread and hands the resulting
 * TrackMetadata to the callback on the main thread. A failed read yields empty metadata rather
 * than null. After cancel, the callback is dropped and never fires.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/** Reads the tags of a remote file by its URL off the main thread. */
public final class StreamTrackInfoTask extends AsyncTask<String, Void, TrackMetadata> {

	private MetadataCallback2 listener;

	public StreamTrackInfoTask(MetadataCallback2 listener) {
		this.listener = listener;
	}

	@Override
	protected TrackMetadata doInBackground(String... urls) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			// The artist falls back to the album-artist tag when the file has no artist tag; each
			// other field is passed on as read.
			return new MetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.artist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return TrackMetadata.empty();
		} finally {
			// Release runs on success and on failure alike; its IOException is only logged, so it
			// cannot replace the result already chosen.
			try {
				retriever.release();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	@Override
	protected void onPostExecute(TrackMetadata metadata) {
		// The listener is nulled in onCancelled and isCancelled is checked as well, so a cancelled
		// task never reaches the screen.
		if (!isCancelled() && listener != null) {
			listener.onMetadata(metadata);
		}
	}
}
