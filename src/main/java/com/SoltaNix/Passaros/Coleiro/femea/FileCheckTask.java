package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a cached file off the main thread and tells its callback whether it is gone. */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {

	private final DeleteAudioCallback callback;

	FileCheckTask(DeleteAudioCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		File file = new File(paths[0]);
		// True when the delete succeeded or the file no longer exists, so a file that was already
		// missing counts as deleted.
		return file.delete() || !file.exists();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onFileChecked(deleted);
	}
}
