/*
 * Drives one screen the way a user reaches it. It selects the screen's position in the launcher's
 * navigation list, starts the screen from the intent that selection produced, taps track 1, uses
 * the go-to-current-track item, opens info for track 0 and shares track 2. Host.start must run
 * first, and each step is followed by Host.runServices before its results are checked.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * A screen's own wiring, as a person meets it: chosen in the launcher's navigation list, it
 * opens, plays a tapped track, goes to it, shows a track's info and shares another.
 */
final class ScreenWiring {

	private ScreenWiring() {
	}

	static void openPlayInfoShare(Class<? extends SherlockListActivity> type) throws Exception {
		Host.start();
		Audio163687 launcher = Robolectric.buildActivity(Audio163687.class).setup().get();
		// The position of the simple class name in activity_000_classes serves both as the
		// navigation item to select and as the index the opened screen must show as selected; a
		// class missing from the array gives -1.
		int index = Arrays.asList(launcher.getResources().getStringArray(R.array.activity_000_classes))
				.indexOf(type.getSimpleName());
		new ActivityNavigationListener(launcher, 0, launcher, launcher.getSupportActionBar())
				.onNavigationItemSelected(index, index);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());

		SherlockListActivity screen = Robolectric.buildActivity(type, started).setup().get();
		Host.runServices();
		assertEquals(index, screen.getSupportActionBar().getSelectedNavigationIndex());
		String[] titles = screen.getResources().getStringArray(
				screen.getResources().getIdentifier(type.getSimpleName() + "_track_titles", "array", screen.getPackageName()));
		assertEquals(titles.length, screen.getListAdapter().getCount());

		shadowOf(screen.getListView()).performItemClick(1);
		Host.runServices();
		assertTrue(Host.audioService.isPlaying());
		assertEquals(titles[1], Host.audioService.getCurrentItem().getTitle());
		assertEquals(titles[1], ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
		ShadowToast.reset();
		// Going to the current track must show no toast and must select row 1, the track tapped
		// above.
		assertTrue(screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.goto_current_track, 0, 0, "")));
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(1, screen.getListView().getSelectedItemPosition());

		// Context group 6 on position 0 opens the info dialog; group 4 on position 2 starts a send
		// intent whose text is built from listening_to and the title.
		context(screen, 6, 0);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals(titles[0], ((TextView) info.findViewById(R.id.title_text)).getText().toString());

		context(screen, 4, 2);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(screen.getString(R.string.listening_to, titles[2]), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static void context(SherlockListActivity screen, int group, int position) throws Exception {
		// The list position travels as the menu item's id and the action as its group id.
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
		Host.runServices();
	}
}
