package com.SoltaNix.Passaros.Coleiro.femea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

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

	private SubMenu shareMenu(Activity activity, Intent share) {
		ShareActionProvider provider = new ShareActionProvider(activity);
		provider.a("share_history.xml");
		provider.a(share);
		SubMenu subMenu = new MenuBuilder(activity).addSubMenu("share");
		provider.onPrepareSubMenu(subMenu);
		return subMenu;
	}

	@Test
	public void listsTheTargetsStartsTheChosenOneAndRanksItFirstAfterwards() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Listening to Song 1.1");
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, target("org.mail", "Mail"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, target("org.chat", "Chat"));

		SubMenu menu = shareMenu(activity, share);
		assertEquals(2, menu.size());
		assertEquals("Mail", menu.getItem(0).getTitle().toString());

		for (int i = 0; i < 2; i++) {
			SubMenu again = shareMenu(activity, new Intent(share));
			int chat = "Chat".equals(again.getItem(0).getTitle().toString()) ? 0 : 1;
			((MenuItemImpl) again.getItem(chat)).invoke();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals("org.chat", started.getComponent().getPackageName());
			assertEquals("Listening to Song 1.1", started.getStringExtra(Intent.EXTRA_TEXT));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Chat", shareMenu(activity, new Intent(share)).getItem(0).getTitle().toString());
	}
}
