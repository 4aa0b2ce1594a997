package com.SoltaNix.Passaros.Coleiro.femea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	private static final byte[] SONG = "ID3 not really an mp3".getBytes();

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;
	private AudioCacheService service;

	@Before
	public void setUp() throws Exception {
		// A remote track's server stand-in on this machine.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			boolean song = path.equals("/song.mp3");
			byte[] body = song ? SONG : "<html>sign in</html>".getBytes();
			exchange.getResponseHeaders().set("Content-Type", song ? "audio/mpeg" : "text/html; charset=utf-8");
			exchange.sendResponseHeaders(path.equals("/missing.mp3") ? 404 : 200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		service = Robolectric.buildService(AudioCacheService.class).create().get();
		service.requestCache("Audio163687_cache.dat");
		runStartedService(AudioCacheLoader.class);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** The host's part: runs the IntentService that the cache service started. */
	private void runStartedService(Class<? extends IntentService> type) throws Exception {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		IntentService started = Robolectric.buildService(type, intent).create().get();
		Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(started, intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aDownloadLandsAtTheCachePathAndDeleteRemovesIt() throws Exception {
		String uri = base + "/song.mp3";
		assertTrue(service.downloadAudio(uri, false, false));
		runStartedService(FileDownloader.class);
		assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
		assertTrue(service.isDownloaded(uri));
		File file = new File(service.getPath(uri));
		assertTrue(file.getPath().startsWith(service.getCachePath()));
		assertEquals(new String(SONG), new String(Files.readAllBytes(file.toPath())));

		assertTrue(service.deleteAudio(uri));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertFalse(service.isDownloaded(uri));
		assertEquals(CacheState.READY, service.getStatus(uri));
	}

	@Test
	public void htmlOrMissingAnswersEndInErrorWithNoFile() throws Exception {
		for (String uri : new String[] { base + "/page.mp3", base + "/missing.mp3" }) {
			service.downloadAudio(uri, false, false);
			runStartedService(FileDownloader.class);
			assertEquals(CacheState.ERROR, service.getStatus(uri));
			assertFalse(service.isDownloaded(uri));
			assertFalse(new File(service.getPath(uri)).exists());
		}
	}

	@Test
	public void theSavedMapIsLoadedBackWithTheSameEntries() throws Exception {
		String uri = base + "/song.mp3";
		service.downloadAudio(uri, false, false);
		runStartedService(FileDownloader.class);
		service.requestCache("Audio163689_cache.dat");
		runStartedService(AudioCacheSaver.class);
		runStartedService(AudioCacheLoader.class);
		assertFalse(service.hasItem(uri));

		service.requestCache("Audio163687_cache.dat");
		runStartedService(AudioCacheSaver.class);
		runStartedService(AudioCacheLoader.class);
		assertTrue(service.isDownloaded(uri));
		assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
		assertTrue(new File(service.getPath(uri)).exists());
	}
}
