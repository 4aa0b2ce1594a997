/*
 * Checks Playlist navigation under each repeat mode and the switch between shuffled and sequential
 * order, using three tracks (a.wav, b.wav, c.wav) built through PlaylistExpander with null
 * description and type arrays.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	private Playlist playlist(RepeatMode mode) {
		return new PlaylistExpander(RuntimeEnvironment.getApplication()).setName("Audio163687/playlist")
				.addTracks(new String[] { "a.wav", "b.wav", "c.wav" }, new String[] { "A", "B", "C" }, null, null)
				.setRepeatMode(mode).build();
	}

	@Test
	public void nextAndPreviousStopAtTheEndsUnlessRepeatingAll() {
		Playlist off = playlist(RepeatMode.OFF);
		// On a fresh playlist the first MANUAL next returns true and lands on index 0.
		assertTrue(off.next(TrackAdvanceReason.MANUAL));
		assertEquals(0, off.getCurrentIndex());
		off.setCurrentIndex(2);
		// With OFF, COMPLETED at the last index returns false and leaves the index at 2; previous
		// at index 0 also returns false.
		assertFalse(off.next(TrackAdvanceReason.COMPLETED));
		assertEquals(2, off.getCurrentIndex());
		off.setCurrentIndex(0);
		assertFalse(off.previous());

		Playlist all = playlist(RepeatMode.ALL_TRACKS);
		all.setCurrentIndex(2);
		// ALL_TRACKS wraps both ways: 2 goes to 0, and previous from 0 goes back to 2.
		all.next(TrackAdvanceReason.COMPLETED);
		assertEquals(0, all.getCurrentIndex());
		all.previous();
		assertEquals(2, all.getCurrentIndex());
	}

	@Test
	public void repeatOneReplaysAnEndedTrackButNextStillMoves() {
		Playlist one = playlist(RepeatMode.ONE_TRACK);
		one.setCurrentIndex(1);
		// ONE_TRACK replays index 1 when the track completes, but a MANUAL next still moves on to
		// 2.
		one.next(TrackAdvanceReason.COMPLETED);
		assertEquals(1, one.getCurrentIndex());
		one.next(TrackAdvanceReason.MANUAL);
		assertEquals(2, one.getCurrentIndex());
	}

	@Test
	public void shuffleKeepsTheCurrentTrackAndSequentialRestoresTheOrder() {
		Playlist shuffled = playlist(RepeatMode.OFF);
		Playlist original = playlist(RepeatMode.OFF);
		shuffled.setCurrentIndex(1);
		shuffled.setPlayOrder(PlayOrder.SHUFFLE);
		// A shuffle can leave the order unchanged by chance, so it is retried up to 20 times and
		// stops as soon as the order differs.
		for (int i = 0; i < 20 && shuffled.hasSameOrder(original); i++) {
			shuffled.shuffle();
		}
		assertFalse(shuffled.hasSameOrder(original));
		// Shuffling keeps the same tracks and keeps b.wav current; SEQUENTIAL restores the
		// original order and moves the index back to b.wav's position, 1.
		assertTrue(shuffled.isSamePlaylist(original));
		assertEquals("b.wav", shuffled.getCurrentItem().getUri());
		shuffled.setPlayOrder(PlayOrder.SEQUENTIAL);
		assertTrue(shuffled.hasSameOrder(original));
		assertEquals(1, shuffled.getCurrentIndex());
	}
}
