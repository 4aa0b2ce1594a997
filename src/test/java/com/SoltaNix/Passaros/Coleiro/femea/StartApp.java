/*
 * Starts a screen with the launcher intent and prints a plain-text snapshot of it: action bar
 * title, navigation list, track rows and the now-playing line. With a tap requested, it clicks
 * that row, runs the services again and prints the snapshot a second time.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command: starts a screen (-Dscreen=AudioNNNNNN, the launcher Audio163687 by
 * default) under Robolectric as the launcher intent does, and prints what it shows; with
 * -Dtap=N it then taps track N and prints the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.start();
		String screen = System.getProperty("screen", "Audio163687");
		// The name is resolved in this package; asSubclass fails for a class that is not an
		// Activity, and the cast below also requires a SherlockListActivity.
		Class<? extends Activity> type = Class.forName(StartApp.class.getPackage().getName() + "." + screen)
				.asSubclass(Activity.class);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SherlockListActivity activity = (SherlockListActivity) Robolectric.buildActivity(type, launch).setup().get();
		// Host.runServices lets the services finish before the screen is printed.
		Host.runServices();
		System.out.println(describe(activity));
		String tap = System.getProperty("tap");
		if (tap != null) {
			// The tap value is parsed as a row position; a value that is not a number throws
			// NumberFormatException.
			org.robolectric.Shadows.shadowOf(activity.getListView()).performItemClick(Integer.parseInt(tap));
			Host.runServices();
			System.out.println("After tapping track " + tap + ":\n" + describe(activity));
		}
	}

	/**
	 * Navigation titles come from activity_000_titles, indexed by navigation position, so the
	 * array needs at least as many entries as the bar has items; the selected item is marked with
	 * ">".
	 */
	static String describe(SherlockListActivity activity) {
		StringBuilder out = new StringBuilder();
		ActionBar bar = activity.getSupportActionBar();
		out.append("Screen: ").append(activity.getClass().getSimpleName()).append('\n');
		out.append("Action bar: ").append(bar.getTitle()).append(bar.isShowing() ? "" : " (hidden)").append('\n');
		String[] titles = activity.getResources().getStringArray(R.array.activity_000_titles);
		out.append("Navigation:").append('\n');
		for (int i = 0; i < bar.getNavigationItemCount(); i++) {
			out.append(i == bar.getSelectedNavigationIndex() ? "  > " : "    ").append(titles[i]).append('\n');
		}
		out.append("Tracks:").append('\n');
		ListAdapter rows = activity.getListAdapter();
		// A screen without an adapter prints no track rows.
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			AudioItem item = (AudioItem) rows.getItem(i);
			// Each row view is built and its row_current marker checked; a visible marker prints
			// the row with "*".
			boolean current = rows.getView(i, null, activity.getListView()).findViewById(R.id.row_current).getVisibility() == android.view.View.VISIBLE;
			out.append(current ? "  * " : "    ").append(item.getTitle()).append(" - ").append(item.getDescription()).append('\n');
		}
		out.append("Now playing: ").append(((TextView) activity.findViewById(R.id.track_title)).getText()).append(' ')
				.append(((TextView) activity.findViewById(R.id.time_current)).getText()).append(" / ")
				.append(((TextView) activity.findViewById(R.id.time_total)).getText());
		return out.toString();
	}
}
