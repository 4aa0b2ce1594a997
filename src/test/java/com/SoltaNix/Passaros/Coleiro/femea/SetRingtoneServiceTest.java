/*
 * Runs SetRingtoneService's handler for an AudioItem, folder Audio163687 and a RingtoneManager
 * type, then returns the last broadcast action. A bundled asset must become the default alarm,
 * with a MediaStore row flagged as an alarm and content identical byte for byte to the asset. A
 * missing asset must broadcast the error and leave the notification default unset.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private String run(AudioItem item, int type) {
		Intent intent = new Intent(app, SetRingtoneService.class)
				.putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, item)
				.putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, "Audio163687")
				.putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, type);
		// The service is created with the same intent and its handler is called directly, so the
		// work finishes before the broadcasts are read.
		Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void aBundledTrackBecomesTheDefaultAlarm() throws Exception {
		AudioItem item = new AudioItem("alarme_3.wav", "Alarm 1.3", "", TrackType.ASSET);
		assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, run(item, RingtoneManager.TYPE_ALARM));

		Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
		// The try-with-resources block closes the cursor; the row behind the default alarm URI
		// must carry IS_ALARM equal to 1.
		try (Cursor entry = app.getContentResolver().query(alarm, null, null, null, null)) {
			entry.moveToFirst();
			assertEquals(1, entry.getInt(entry.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)));
		}
		// The expected bytes are read from the folder plus the item's file name, so the installed
		// ringtone must be an exact copy of the asset.
		assertArrayEquals(read(app.getAssets().open("Audio163687/alarme_3.wav")),
				read(app.getContentResolver().openInputStream(alarm)));
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1 at end of stream; the stream is closed
		// only on that normal path.
		for (int b; (b = in.read()) != -1;) {
			bytes.write(b);
		}
		in.close();
		return bytes.toByteArray();
	}

	@Test
	public void aMissingAssetIsAnError() {
		AudioItem item = new AudioItem("missing.wav", "Missing", "", TrackType.ASSET);
		assertEquals(SetRingtoneService.BROADCAST_ERROR, run(item, RingtoneManager.TYPE_NOTIFICATION));
		// A failed run sets no default, so the notification URI stays null.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
	}
}
