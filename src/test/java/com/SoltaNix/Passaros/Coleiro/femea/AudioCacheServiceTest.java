/*
 * Tests AudioCacheService against a local HTTP server that answers /song.mp3 with audio bytes,
 * /missing.mp3 with 404, and every other path with an HTML page. Each download or delete is
 * followed by Host.runServices so the service's queued work finishes before its state is checked.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	private static final byte[] SONG = "ID3 not really an mp3".getBytes();

	private HttpServer server;
	private String base;
	private AudioCacheService service;
	private Audio163687 screen;

	@Before
	public void setUp() throws Exception {
		// A remote track's server stand-in on this machine.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Port 0 lets the system choose a free port, which is read back into base.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			boolean song = path.equals("/song.mp3");
			byte[] body = song ? SONG : "<html>sign in</html>".getBytes();
			exchange.getResponseHeaders().set("Content-Type", song ? "audio/mpeg" : "text/html; charset=utf-8");
			// Only /missing.mp3 fails at the HTTP level; /page.mp3 succeeds with HTML content.
			exchange.sendResponseHeaders(path.equals("/missing.mp3") ? 404 : 200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		Host.start();
		screen = Robolectric.buildActivity(Audio163687.class).setup().get();
		Host.runServices();
		service = Host.cacheService;
	}

	@After
	public void tearDown() {
		// Stops at once, so the next test can start its own server.
		server.stop(0);
	}

	@Test
	public void aDownloadLandsAtTheCachePathAndDeleteRemovesIt() throws Exception {
		String uri = base + "/song.mp3";
		// A successful download is DOWNLOADED, stored under the cache path with exactly the served
		// bytes, and seen as cached by the screen.
		assertTrue(service.downloadAudio(uri, false, false));
		Host.runServices();
		assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
		assertTrue(screen.isCached(uri));
		File file = new File(service.getPath(uri));
		assertTrue(file.getPath().startsWith(service.getCachePath()));
		assertEquals(new String(SONG), new String(Files.readAllBytes(file.toPath())));

		// Deleting removes the file and returns the entry to READY, not to unknown.
		assertTrue(service.deleteAudio(uri));
		Host.runServices();
		assertFalse(file.exists());
		assertFalse(screen.isCached(uri));
		assertEquals(CacheState.READY, service.getStatus(uri));
	}

	@Test
	public void htmlOrMissingAnswersEndInErrorWithNoFile() throws Exception {
		// Both an HTML answer and a 404 must end in ERROR with no file left behind.
		for (String uri : new String[] { base + "/page.mp3", base + "/missing.mp3" }) {
			service.downloadAudio(uri, false, false);
			Host.runServices();
			assertEquals(CacheState.ERROR, service.getStatus(uri));
			assertFalse(service.isDownloaded(uri));
			assertFalse(new File(service.getPath(uri)).exists());
		}
	}

	@Test
	public void theSavedMapIsLoadedBackWithTheSameEntries() throws Exception {
		String uri = base + "/song.mp3";
		service.downloadAudio(uri, false, false);
		Host.runServices();
		// Loading another screen's map leaves the service without this URI; loading Audio163687's
		// map again restores it as downloaded, with its file still present.
		service.requestCache("Audio163689_cache.dat");
		Host.runServices();
		assertFalse(service.hasItem(uri));

		service.requestCache("Audio163687_cache.dat");
		Host.runServices();
		assertTrue(service.isDownloaded(uri));
		assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
		assertTrue(new File(service.getPath(uri)).exists());
	}
}
