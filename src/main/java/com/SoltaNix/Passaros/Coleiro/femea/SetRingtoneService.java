package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the ringtone, notification sound or alarm: adds a MediaStore entry of that
 * kind in the matching folder of the external storage, copies the track into it (a bundled
 * asset, or a remote file) and makes it the default one. Answers with RINGTONE_SET, or
 * ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {

	private static final String PREFIX = "com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.";
	static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
	static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
	static final String BROADCAST_ERROR = PREFIX + "ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing item fails in register with a RuntimeException and is answered with ERROR.
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// With no type given, the track becomes the ringtone.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		Intent answer;
		try {
			// The order matters: the entry is made, then filled, and only then made the default,
			// so the default never points at an empty entry.
			Uri uri = register(item, type);
			copy(item, folder, uri);
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			answer = new Intent(BROADCAST_RINGTONE_SET);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			answer = new Intent(BROADCAST_ERROR);
		}
		// The category lets receivers whose filters carry CATEGORY_DEFAULT match the broadcast.
		answer.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(answer);
	}

	/**
	 * Adds a media entry for the track in the Ringtones, Notifications or Alarms folder of the
	 * external storage, marked as that kind of sound, in place of an older entry of the same file.
	 */
	private Uri register(AudioItem item, int type) throws IOException {
		String uri = item.getUri();
		// The file name is the last path segment; a uri with no '/' is used whole.
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		String folder = (type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
				: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: Environment.DIRECTORY_RINGTONES) + "/";
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		// An unknown extension still gives an audio type.
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		ContentResolver resolver = getContentResolver();
		Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor older = resolver.query(table, new String[] { MediaStore.MediaColumns._ID },
				MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?",
				new String[] { name, folder }, null);
		if (older != null) {
			while (older.moveToNext()) {
				// Older entries of the same name and folder are deleted, so the new one keeps the
				// plain name rather than sitting beside the old one.
				resolver.delete(ContentUris.withAppendedId(table, older.getLong(0)), null, null);
			}
			older.close();
		}
		Uri entry = resolver.insert(table, values);
		if (entry == null) {
			throw new IOException("The media store did not take " + folder + name);
		}
		return entry;
	}

	/** Writes the track's bytes (a bundled asset, or a remote file) into the media entry. */
	private void copy(AudioItem item, String folder, Uri entry) throws IOException {
		String uri = item.getUri();
		InputStream in = item.isAsset()
				? getAssets().open(folder == null || folder.length() == 0 ? uri : folder + "/" + uri)
				: new URL(uri).openStream();
		try {
			OutputStream out = getContentResolver().openOutputStream(entry);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} catch (IOException | RuntimeException e) {
			// A failed copy removes the entry, so no half-written sound is left, and the error is
			// rethrown so the answer is ERROR.
			getContentResolver().delete(entry, null, null);
			throw e;
		} finally {
			in.close();
		}
	}
}
