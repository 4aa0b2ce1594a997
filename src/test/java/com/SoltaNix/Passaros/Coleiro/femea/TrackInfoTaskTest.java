/*
 * Covers two background tasks. MetadataTask reads tags from a bundled asset, with the values
 * registered on Robolectric's metadata retriever shadow. TrackMetadataTask fetches a status page
 * from a loopback HttpServer and reports either a PlaybackResult or an error code to a listener.
 * finish waits for the background work and then idles the main looper so the callbacks run before
 * the assertions. The fields record what the callbacks received.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {

	private HttpServer server;
	/**
	 * A new test instance starts these at null or 0, so a callback that never fires leaves result
	 * null.
	 */
	private PlaybackResult result;
	private String errorUrl;
	private int errorCode;
	private TrackMetadata metadata;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	private final PlaybackListener2 listener = new PlaybackListener2() {
		@Override
		public void onPlaybackResult(PlaybackResult r) {
			result = r;
		}

		@Override
		public void onPlaybackError(String url, int code) {
			errorUrl = url;
			errorCode = code;
		}
	};

	/**
	 * get blocks until the background step ends and rethrows its failure; idling the main looper
	 * then runs the result delivery posted there.
	 */
	private void finish(AsyncTask<?, ?, ?> task) throws Exception {
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A stream server stand-in: serves its status page at /7.html and answers 404 elsewhere. */
	private String serveStatus(String page) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only /7.html with a page to serve answers 200; every other path, and a null page,
			// answers 404.
			boolean status = exchange.getRequestURI().getPath().equals("/7.html") && page != null;
			byte[] body = (status ? page : "not found").getBytes("UTF-8");
			exchange.sendResponseHeaders(status ? 200 : 404, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		// This is the stream URL the task receives; the status page is served on the same host and
		// port.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
	}

	@Test
	public void bundledTrackTagsReachTheCallback() throws Exception {
		AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd("Audio163687/canto_1.wav");
		// The DataSource uses the same descriptor, offset and length the task is given, so the
		// shadow can match the registered tags to it.
		DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Coleiro");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Cantos");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
		MetadataTask task = new MetadataTask(m -> metadata = m);
		task.execute(fd);
		finish(task);
		assertEquals("Coleiro", metadata.getArtist());
		assertEquals("Cantos", metadata.getAlbum());
		assertEquals("2016", metadata.getYear());
		// No title was registered, so getTitle stays null.
		assertNull(metadata.getTitle());
	}

	@Test
	public void statusPageParsesIntoAPlaybackResult() throws Exception {
		// The asserts map the fields in order: current listeners 12, status 1, peak 40, max 100,
		// unique 25, bitrate 128. Everything after the sixth comma, including its own comma, is
		// the song title.
		String stream = serveStatus("<html><body>12,1,40,100,25,128,Coleiro, canto da manhã</body></html>");
		TrackMetadataTask task = new TrackMetadataTask(listener);
		task.execute(stream);
		finish(task);
		assertEquals(12, result.getCurrentListeners());
		assertEquals(1, result.getStreamStatus());
		assertEquals(40, result.getPeakListeners());
		assertEquals(100, result.getMaxListeners());
		assertEquals(25, result.getUniqueListeners());
		assertEquals(128, result.getBitrate());
		assertEquals("Coleiro, canto da manhã", result.getSongTitle());
	}

	@Test
	public void missingOrMalformedStatusPagesAreErrors() throws Exception {
		// With no page, every request gets 404, and the listener receives error -1 together with
		// the stream URL.
		String stream = serveStatus(null);
		TrackMetadataTask missing = new TrackMetadataTask(listener);
		missing.execute(stream);
		finish(missing);
		assertEquals(-1, errorCode);
		assertEquals(stream, errorUrl);
		// The first server is stopped before serveStatus replaces the field.
		server.stop(0);

		TrackMetadataTask malformed = new TrackMetadataTask(listener);
		// A page without the comma-separated fields gives error -3, and result stays null because
		// no PlaybackResult was delivered.
		malformed.execute(serveStatus("<html><body>offline</body></html>"));
		finish(malformed);
		assertEquals(-3, errorCode);
		assertNull(result);
	}
}
