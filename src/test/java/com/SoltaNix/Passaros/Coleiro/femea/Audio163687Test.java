/*
 * Robolectric tests that drive the Audio163687 screen the way a user would while Host supplies the
 * services. Each helper performs one action and then calls Host.runServices, so the intents the
 * screen started reach AudioService or AudioCacheService before anything is asserted. Host makes
 * every track one second long and runs background tasks at once, which is what the time labels and
 * the seek checks below depend on. The tests cover the action bar, the playback controls, shuffle
 * and repeat persistence, the options and context menus, navigation, recreation and error
 * reporting.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Audio163687Test {

	private ActivityController<Audio163687> controller;
	private Audio163687 screen;

	@Before
	public void setUp() throws Exception {
		// Must come before the activity is built, so that when the screen binds to its services,
		// Host's instances answer.
		Host.start();
		// setup() takes the screen through creation to a resumed, visible state.
		controller = Robolectric.buildActivity(Audio163687.class).setup();
		screen = controller.get();
		// Delivers the service intents the screen started while it was being set up.
		Host.runServices();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Goes through the list's item click handling, the same path a real tap takes.
	 */
	private void tapRow(int position) throws Exception {
		shadowOf(screen.getListView()).performItemClick(position);
		Host.runServices();
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		Host.runServices();
	}

	/**
	 * Wraps the id in a menu item and returns whether the screen handled it.
	 */
	private boolean option(int id) throws Exception {
		boolean handled = screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, id, 0, 0, ""));
		Host.runServices();
		return handled;
	}

	/**
	 * The group id picks the context action and the item id picks the list row; for example, group
	 * 6 with id 1 opens track info for row 1.
	 */
	private void contextAction(int group, int position) throws Exception {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
		Host.runServices();
	}

	private String title(int index) {
		return screen.getResources().getStringArray(R.array.Audio163687_track_titles)[index];
	}

	@Test
	public void opensWithActionBarBackgroundControlsAndTracks() {
		ActionBar bar = screen.getSupportActionBar();
		assertEquals(screen.getString(R.string.app_name), bar.getTitle());
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		assertEquals(12, bar.getNavigationItemCount());
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
		assertEquals(3, screen.getListAdapter().getCount());
		assertEquals(title(1), ((AudioItem) screen.getListAdapter().getItem(1)).getTitle());
		assertEquals(screen.getString(R.string.no_track), text(R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void tappingATrackPlaysItAndTheControlsFollow() throws Exception {
		// Host's media player reports 1000 ms for every source, so the total label shows 1000 /
		// 1000 = 1 second, formatted as "0:01".
		tapRow(1);
		assertTrue(Host.audioService.isPlaying());
		assertEquals(title(1), text(R.id.track_title));
		assertEquals("0:01", text(R.id.time_total));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		// The row for the current track shows its marker.
		View row = screen.getListAdapter().getView(1, null, screen.getListView());
		assertEquals(View.VISIBLE, row.findViewById(R.id.row_current).getVisibility());
	}

	@Test
	public void playPausePreviousNextSeekAndBlinkWhilePaused() throws Exception {
		tapRow(1);
		click(R.id.pause);
		assertTrue(Host.audioService.isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		// While paused, the current time label blinks, so after 600 ms it is hidden; resuming play
		// shows it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
		click(R.id.play);
		assertTrue(Host.audioService.isPlaying());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());

		click(R.id.next);
		assertEquals(title(2), text(R.id.track_title));
		click(R.id.prev);
		assertEquals(title(1), text(R.id.track_title));

		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// A user drag to 500 ms updates the label at once (500 / 1000 = 0 seconds, so "0:00"). The
		// seek itself reaches the service only after the main looper runs.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
		assertEquals("0:00", text(R.id.time_current));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Host.audioService.getPosition() >= 500);
	}

	@Test
	public void shuffleAndRepeatSwitchShowTheirToastAndIconAndPersist() throws Exception {
		click(R.id.indicator_shuffle_box);
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_shuffle_on,
				shadowOf(((ImageView) screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
		// Only the second of two taps is expected to show the repeating-all-songs toast.
		click(R.id.indicator_repeat_box);
		click(R.id.indicator_repeat_box);
		assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
		option(R.id.shuffle_mode_off);
		assertEquals(R.drawable.ic_indicator_shuffle_off,
				shadowOf(((ImageView) screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());

		// A freshly built screen reads back the modes chosen above: sequential play and repeat
		// all, with the matching icon.
		Audio163687 next = Robolectric.buildActivity(Audio163687.class).setup().get();
		assertEquals(PlayOrder.SEQUENTIAL, next.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, next.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all,
				shadowOf(((ImageView) next.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void optionsMenuGoesToTheCurrentTrackStopsSharesAndShowsAbout() throws Exception {
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		// This screen has no refresh item, and sharing goes through a ShareActionProvider.
		assertNull(menu.findItem(R.id.refresh));
		assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);

		// With nothing played yet, the screen shows a toast instead of moving the list.
		option(R.id.goto_current_track);
		assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		tapRow(2);
		option(R.id.stop);
		assertTrue(Host.audioService.isStopped());

		// The share text is built from the playing track.
		option(R.id.share);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to "));

		// About is handled and shows the version string in its dialog.
		assertTrue(option(R.id.about));
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.about_dialog_app_version, "1.0"),
				((TextView) about.findViewById(R.id.app_version)).getText().toString());
	}

	@Test
	public void contextMenuShowsTrackInfoSetsAnAlarmAndShares() throws Exception {
		// Registers an artist for the data source built from this asset's descriptor and offset,
		// so the screen's retriever finds it when it opens the same file. The album is not
		// registered, so its line is hidden.
		AssetFileDescriptor fd = screen.getAssets().openFd("Audio163687/chamado_2.wav");
		DataSource.setFileDescriptorTransform((descriptor, offset) -> "asset@" + offset);
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()),
				MediaMetadataRetriever.METADATA_KEY_ARTIST, "Coleiro");
		contextAction(6, 1);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals(title(1), ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Coleiro", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());
		assertEquals(screen.getResources().getStringArray(R.array.Audio163687_track_descriptions)[1],
				((TextView) info.findViewById(R.id.description_text)).getText().toString());

		// Setting row 2 as the alarm sound leaves a default alarm ringtone in place.
		contextAction(3, 2);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));

		contextAction(4, 0);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(screen.getString(R.string.listening_to, title(0)), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void choosingTheCurrentScreenInTheNavigationListDoesNothing() {
		// Index 0 is this screen itself, so choosing it is handled without starting any activity.
		ActivityNavigationListener listener = new ActivityNavigationListener(screen, 0, screen, screen.getSupportActionBar());
		assertTrue(listener.onNavigationItemSelected(0, 0));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void rotationKeepsPlayingAndTheOpenTrackInfo() throws Exception {
		tapRow(2);
		contextAction(6, 2);
		assertTrue(screen.showingTrackInfo);
		controller.recreate();
		screen = controller.get();
		Host.runServices();
		assertTrue(Host.audioService.isPlaying());
		assertEquals(title(2), text(R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertTrue(screen.showingTrackInfo);
		assertEquals(title(2), screen.trackInfoTitle);
	}

	@Test
	public void unmountedStorageABadRowAndAnUnreadableTrackAreReported() throws Exception {
		// With storage unmounted, setting a notification sound only shows a toast and starts no
		// service.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		contextAction(2, 0);
		assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.notification_sound)),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen.getApplication()).peekNextStartedService());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// Row 7 is outside the 3-track list, so it reports an error and nothing plays.
		contextAction(3, 7);
		assertEquals(screen.getString(R.string.error_could_not_get_selected_item), ShadowToast.getTextOfLatestToast());
		assertFalse(Host.audioService.isPlaying());

		// A playlist whose only file is absent from the assets, so its info dialog can show only
		// the item's own title and description, with the artist line hidden.
		screen.playlist = new PlaylistExpander(screen).setName("Audio163687/playlist_635155_341420_163687")
				.addTracks(new String[] { "missing.wav" }, new String[] { "Missing" }, new String[] { "Gone" }, null).build();
		contextAction(6, 0);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Missing", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Gone", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
	}
}
