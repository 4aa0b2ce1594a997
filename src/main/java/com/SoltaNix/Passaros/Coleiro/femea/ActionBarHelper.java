package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * Sets up a screen's ActionBarSherlock action bar: home-as-up, the app's theme and title, and
 * the list navigation between the twelve screens; handles the options-menu items that the
 * screens leave to it (home/up and About).
 */
final class ActionBarHelper {

	/** Dialog id of the About dialog in every screen's onCreateDialog. */
	static final int DIALOG_ABOUT = 0;

	private ActionBarHelper() {
	}

	/** The app's theme, as the manifest gives it. */
	static int getThemeId(Context context) {
		// ApplicationInfo.theme is 0 when the manifest sets no application theme, so callers can
		// receive 0.
		return context.getApplicationInfo().theme;
	}

	/**
	 * themeId plays no part here. The title is always the app_name string.
	 */
	static String getAppTitle(Context context, int themeId) {
		return context.getString(R.string.app_name);
	}

	/** The parent screen named in the manifest, or null when there is none. */
	static String getParentActivityName(Activity activity) {
		try {
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).parentActivityName;
		} catch (PackageManager.NameNotFoundException e) {
			// An activity that the package manager cannot find is treated the same as one with no
			// parent.
			return null;
		}
	}

	static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
		actionBar.setDisplayUseLogoEnabled(useLogo);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/**
	 * Applies the theme to the action bar and lists the twelve screens in its navigation list,
	 * with the activity's own entry selected.
	 */
	static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		updateTheme(actionBar, themeId);
		String[] titles = activity.getResources().getStringArray(R.array.activity_000_titles);
		// The titles and classes arrays must list the screens in the same order. A class missing
		// from the classes array gives -1.
		int currentIndex = Arrays.asList(activity.getResources().getStringArray(R.array.activity_000_classes))
				.indexOf(activity.getClass().getSimpleName());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(actionBar.getThemedContext(),
				R.layout.sherlock_spinner_item, titles);
		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(adapter,
				new ActivityNavigationListener(activity, currentIndex, activity, actionBar));
		// An unlisted activity leaves the selection wherever the action bar puts it.
		if (currentIndex >= 0) {
			actionBar.setSelectedNavigationItem(currentIndex);
		}
	}

	/** Re-applies the theme when the screen starts: the app's title beside the navigation list. */
	static void updateTheme(ActionBar actionBar, int themeId) {
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
		}
	}

	/** Home/up leaves the screen; About shows the screen's About dialog. */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up finishes this screen instead of starting its parent, so the user returns to
				// whatever screen is below it in the back stack.
				activity.finish();
				return true;
			case R.id.about:
				// Every screen using this must handle id 0 in its onCreateDialog.
				activity.showDialog(DIALOG_ABOUT);
				return true;
			default:
				return false;
		}
	}
}
