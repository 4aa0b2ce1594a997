/*
 * Checks the launcher screen's share action. Two send targets are registered with the shadow
 * package manager, the provider lists them in a submenu, and choosing one starts that app with a
 * "Listening to" text. After Chat has been chosen twice, a newly built screen lists it first.
 * shareMenu rebuilds the options menu on every call, so each submenu shows the current ranking.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

	/**
	 * Gives the package manager a send target to return; the label comes from nonLocalizedLabel,
	 * so no resources are needed, and the activity name is the package plus ".Send".
	 */
	private static ResolveInfo target(String packageName, String label) {
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Send";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		return info;
	}

	/** The share item's targets, as a screen's options menu shows them. */
	private SubMenu shareMenu(Audio163687 screen) {
		// Inflates the screen's options menu into a fresh MenuBuilder, takes the provider from the
		// share item and lets it fill a separate submenu.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
		SubMenu targets = new MenuBuilder(screen).addSubMenu("share");
		provider.onPrepareSubMenu(targets);
		return targets;
	}

	private static int indexOf(SubMenu menu, String title) {
		// This relies on exactly two entries: if the first title does not match, the second entry
		// is taken to be the one sought.
		return title.equals(menu.getItem(0).getTitle().toString()) ? 0 : 1;
	}

	@Test
	public void listsTheTargetsStartsTheChosenOneAndRanksItFirstAfterwards() throws Exception {
		Host.start();
		Audio163687 screen = Robolectric.buildActivity(Audio163687.class).setup().get();
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(send, target("org.mail", "Mail"));
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(send, target("org.chat", "Chat"));

		SubMenu menu = shareMenu(screen);
		assertEquals(2, menu.size());
		// Before any choice, Mail, which was registered first, is listed first.
		assertEquals("Mail", menu.getItem(0).getTitle().toString());

		for (int i = 0; i < 2; i++) {
			SubMenu again = shareMenu(screen);
			((MenuItemImpl) again.getItem(indexOf(again, "Chat"))).invoke();
			Intent started = shadowOf(screen).getNextStartedActivity();
			assertEquals("org.chat", started.getComponent().getPackageName());
			assertTrue(started.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to "));
		}
		// Runs the work posted to the main looper before a second screen is built, so that screen
		// sees the effect of both choices.
		shadowOf(Looper.getMainLooper()).idle();
		Audio163687 another = Robolectric.buildActivity(Audio163687.class).setup().get();
		assertEquals("Chat", shareMenu(another).getItem(0).getTitle().toString());
	}
}
