/*
 * Tests AudioService on its own: the service is created through a ServiceController, its instance
 * is taken from the ServiceBinder, and it is given Audio163687's three-track playlist. command()
 * sends start intents, and states() reads the state-changed broadcasts in the order they were
 * sent. Because Host makes every track 1000 ms long, idling for 1100 ms always passes the end of
 * the playing track.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<AudioService> controller;
	private AudioService service;

	@Before
	public void setUp() {
		// Sets the one-second tracks and the inline background tasks before the service is
		// created.
		Host.start();
		Intent bind = new Intent(AudioService.ACTION_START, null, app, AudioService.class);
		controller = Robolectric.buildService(AudioService.class, bind).create();
		service = (AudioService) ((ServiceBinder) controller.get().onBind(bind)).getService();
		service.setPlaylist(new PlaylistExpander(app).setName("Audio163687/playlist_635155_341420_163687")
				.setResources(app, R.array.Audio163687_track_files, R.array.Audio163687_track_titles,
						R.array.Audio163687_track_descriptions, R.array.Audio163687_track_types)
				.build());
	}

	/**
	 * A negative index leaves out the track extra. Idling afterwards runs the work the command
	 * posted to the main looper.
	 */
	private void command(String action, int index) {
		Intent intent = new Intent(action, null, app, AudioService.class);
		if (index >= 0) {
			intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
		}
		controller.withIntent(intent).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects every state broadcast since the test began, so the list grows across commands.
	 */
	private List<String> states() {
		List<String> states = new ArrayList<String>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (AudioService.BROADCAST_STATE_CHANGED.equals(sent.getAction())) {
				states.add(sent.getStringExtra(AudioService.EXTRA_STATE));
			}
		}
		return states;
	}

	@Test
	public void playsABundledTrackThenPausesAndResumes() {
		// Starting a bundled track broadcasts Preparing and then Playing, and reports its 1000 ms
		// duration.
		command(service.getPlayAction(), 1);
		assertEquals("[Preparing, Playing]", states().toString());
		String title = app.getResources().getStringArray(R.array.Audio163687_track_titles)[1];
		assertEquals(title, service.getNowPlayingText());
		assertEquals(1000, service.getDuration());

		command(service.getPauseAction(), -1);
		assertEquals(PlayerState.Paused, service.getState());
		command(service.getPlayAction(), 1);
		assertEquals("[Preparing, Playing, Paused, Playing]", states().toString());

		command(service.getStopAction(), -1);
		// After stop, the now-playing text falls back to the "no track" string.
		assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
	}

	@Test
	public void completionFollowsTheRepeatMode() {
		// With repeat all, the end of the last track (index 2) wraps playback to index 0.
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		command(service.getPlayAction(), 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(0, service.getPlaylist().getCurrentIndex());
		assertTrue(service.isPlaying());

		// Under repeat all, previous from index 0 wraps to 2, and next from 2 wraps back to 0.
		command(service.getPrevAction(), -1);
		assertEquals(2, service.getPlaylist().getCurrentIndex());
		command(service.getNextAction(), -1);
		assertEquals(0, service.getPlaylist().getCurrentIndex());

		// Repeat one replays index 0 when it ends.
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(0, service.getPlaylist().getCurrentIndex());
		assertTrue(service.isPlaying());

		// With repeat off, the end of the last track stops playback.
		service.setRepeatMode(RepeatMode.OFF);
		command(service.getPlayAction(), 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(service.isStopped());
	}

	@Test
	public void aTrackThatCannotBeOpenedIsAnErrorBroadcast() {
		// A playlist whose only file is missing makes play end in an error broadcast whose message
		// starts with the track title, and the service stops.
		service.setPlaylist(new PlaylistExpander(app).setName("Audio163687/playlist")
				.addTracks(new String[] { "missing.wav" }, new String[] { "Missing" }, null, null).build());
		command(service.getPlayAction(), 0);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(AudioService.BROADCAST_ERROR, last.getAction());
		assertTrue(last.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE).startsWith("Missing"));
		assertTrue(service.isStopped());
	}
}
