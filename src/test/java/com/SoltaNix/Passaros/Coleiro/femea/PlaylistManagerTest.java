/*
 * Exercises the per-screen playlist manager service and the playlist expander under Robolectric.
 * Each manager case builds a fresh service, hands onHandleIntent an action intent that carries a
 * file name and a maximum age, and then reads the last broadcast the shadow application recorded.
 * The current playlist sits in a static slot on the manager class, so tests fill it before SAVE
 * and clear it before LOAD. Expansion cases fetch M3U lists from a loopback HttpServer, which
 * tearDown stops. The cancel case reaches twelve screen managers through reflection.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * Actions and broadcasts are PREFIX plus "action." or "broadcast." plus a name; extra keys use
	 * EXTRA, which has no screen segment, so one status key serves every screen.
	 */
	private static final String PREFIX = "com.SoltaNix.Passaros.Coleiro.femea.Audio163692.PlaylistManager.";
	private static final String EXTRA = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.";
	/**
	 * SAVE writes this file into the app's files directory and LOAD reads it back; the stale and
	 * corrupt cases below rewrite it in place.
	 */
	private static final String FILE = "Audio163692_playlist.json";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * serve assigns this field; tearDown stops the server even when an assertion ends the test
	 * early.
	 */
	private HttpServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * The test below expects getFolder to return the part of this name before the slash,
	 * Audio163692.
	 */
	private Playlist shippedPlaylist() {
		return new PlaylistExpander(app).setName("Audio163692/playlist_635155_341420_163692")
				.setResources(app, R.array.Audio163692_track_files, R.array.Audio163692_track_titles,
						R.array.Audio163692_track_descriptions, R.array.Audio163692_track_types)
				.build();
	}

	/**
	 * A new service is built on each call, so only static state and the saved file carry over
	 * between calls. Broadcasts accumulate within a test, so the returned intent belongs to this
	 * call only if the handler sent one.
	 */
	private Intent run(String action, long maxAge) {
		Audio163692_PlaylistManager manager = Robolectric.buildService(Audio163692_PlaylistManager.class).create().get();
		Intent intent = new Intent(PREFIX + "action." + action);
		intent.putExtra(EXTRA + "FILENAME", FILE);
		// The age limit is in milliseconds and is compared against the timestamp stored in the
		// file.
		intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
		manager.onHandleIntent(intent);
		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void shippedArraysBuildBundledTracksInTheScreensFolder() {
		Playlist playlist = shippedPlaylist();
		String[] files = app.getResources().getStringArray(R.array.Audio163692_track_files);
		assertEquals(files.length, playlist.size());
		assertEquals("Audio163692", playlist.getFolder());
		assertEquals(files[1], playlist.getItem(1).getUri());
		assertEquals(app.getResources().getStringArray(R.array.Audio163692_track_titles)[1], playlist.getItem(1).getTitle());
		assertTrue(playlist.getItem(0).isAsset());
		assertFalse(Playlist.isExpandable(app, R.array.Audio163692_track_types, R.array.Audio163692_track_files));
	}

	@Test
	public void saveThenLoadRoundTripsAndStaleOrMissingFilesAreRefused() throws Exception {
		// No file has been written yet, so LOAD reports not loaded and the saved status reads
		// NOT_FOUND.
		assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", run("LOAD", 0).getAction());
		assertEquals(CacheError.NOT_FOUND, Audio163692_PlaylistManager.getSavedStatus(app));

		Playlist playlist = shippedPlaylist();
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playlist.setCurrentIndex(2);
		// SAVE stores whatever is in the static slot; clearing the slot afterwards means the LOAD
		// below must rebuild the playlist from disk.
		Audio163692_PlaylistManager.setCurrentPlaylist(playlist);
		assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", run("SAVE", 0).getAction());
		Audio163692_PlaylistManager.setCurrentPlaylist(null);

		// 86400000 ms is one day, so the file saved a moment ago counts as fresh.
		assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", run("LOAD", 86400000L).getAction());
		Playlist loaded = Audio163692_PlaylistManager.getCurrentPlaylist();
		// The round trip keeps the tracks, current index 2 and the ALL_TRACKS repeat mode.
		assertTrue(loaded.isIdentical(playlist));
		assertEquals(2, loaded.getCurrentIndex());
		assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
		assertEquals(CacheError.FRESH, Audio163692_PlaylistManager.getSavedStatus(app));

		String json = new String(java.nio.file.Files.readAllBytes(new File(app.getFilesDir(), FILE).toPath()), "UTF-8");
		// Rewriting the stored timestamp to 1000 puts it far more than a day in the past, so the
		// same one-day LOAD refuses it with STALE.
		java.nio.file.Files.write(new File(app.getFilesDir(), FILE).toPath(),
				json.replaceFirst("\"timestamp\":\\d+", "\"timestamp\":1000").getBytes("UTF-8"));
		Intent stale = run("LOAD", 86400000L);
		assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
		assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));

		// Content that is not JSON yields the ERROR_LOADING status.
		java.nio.file.Files.write(new File(app.getFilesDir(), FILE).toPath(), "not json".getBytes("UTF-8"));
		assertEquals("ERROR_LOADING", run("LOAD", 0).getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void expandWithoutAPlaylistIsAnError() {
		// With the slot empty there is nothing to expand, so EXPAND broadcasts ERROR with status
		// ERROR_EXPANDING.
		Audio163692_PlaylistManager.setCurrentPlaylist(null);
		Intent error = run("EXPAND", 0);
		assertEquals(PREFIX + "broadcast.ERROR", error.getAction());
		assertEquals("ERROR_EXPANDING", error.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void expandAfterACancelIsReportedOnceAsCancelled() throws Exception {
		for (String screen : new String[] { "163687", "163688", "163689", "163691", "163692", "163747",
				"163748", "163749", "163750", "163751", "163752", "163753" }) {
			Class<?> type = Class.forName(getClass().getPackage().getName() + ".Audio" + screen + "_PlaylistManager");
			// Each screen's manager class has its own static currentPlaylist; setAccessible lets
			// the test fill it regardless of its access modifier.
			Field current = type.getDeclaredField("currentPlaylist");
			current.setAccessible(true);
			current.set(null, shippedPlaylist());
			IntentService manager = Robolectric.buildService(type.asSubclass(IntentService.class)).create().get();
			String prefix = "com.SoltaNix.Passaros.Coleiro.femea.Audio" + screen + ".PlaylistManager.";
			// CANCEL enters through onStartCommand, the service's normal start path, while EXPAND
			// below is handed to the handler directly.
			manager.onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 1);
			Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			// Clearing the recorded broadcasts right before EXPAND means the count of one covers
			// only the expansion, so a cancelled run must report exactly once.
			Shadows.shadowOf(app).clearBroadcastIntents();
			handle.invoke(manager, new Intent(prefix + "action.EXPAND"));
			List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
			// The screen id is the assertion message, so a failure names the manager class that
			// broke.
			assertEquals(screen, 1, sent.size());
			assertEquals(screen, "CANCELLED_EXPANDING", sent.get(0).getStringExtra(EXTRA + "STATUS"));
		}
	}

	/**
	 * Binds port 0 on loopback to get a free port and answers every path with the same status and
	 * body. It overwrites the server field, so any earlier server must be stopped first. The URL
	 * ends in /list.m3u, so relative entries resolve next to it.
	 */
	private String serve(int status, String body) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			// Passing the body length up front makes the exchange send a fixed-length response.
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
	}

	@Test
	public void m3uEntriesAreExpandedAndAServerErrorFailsTheExpansion() throws Exception {
		// Two entries follow the header: a relative song with duration 12 and a title, and an
		// absolute URL with duration -1. Together with the bundled track they give the three items
		// asserted below.
		String url = serve(200, "#EXTM3U\n#EXTINF:12,First song\nsongs/one.mp3\n#EXTINF:-1,Live radio\nhttp://127.0.0.1:1/live\n");
		Playlist playlist = new PlaylistExpander("Audio163692/remote", "name")
				.addTracks(new String[] { "canto_1.wav", url }, new String[] { "Bundled", "" },
						new String[] { "", "" }, new String[] { "asset", "m3u" })
				.build();
		assertEquals(3, playlist.size());
		assertEquals("First song", playlist.getItem(1).getTitle());
		// The relative entry is resolved against the list's own URL, giving .../songs/one.mp3.
		assertEquals(url.replace("list.m3u", "songs/one.mp3"), playlist.getItem(1).getUri());
		assertTrue(playlist.getItem(1).isCacheable());
		// The test expects the entry whose duration is -1 to be typed as a live stream.
		assertTrue(playlist.getItem(2).getType().isLiveStream());
		server.stop(0);

		// A 500 answer makes build return null, so one failed list fails the whole expansion; null
		// title and description arrays are accepted.
		String missing = serve(500, "oops");
		assertNull(new PlaylistExpander("Audio163692/remote", "name")
				.addTracks(new String[] { missing }, null, null, new String[] { "m3u" }).build());
	}
}
