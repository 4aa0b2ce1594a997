package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item of the screens' options menus: a sub-menu of the activities that take the
 * screen's share intent, most chosen first, ranked by a ResolverSorter over a history file.
 * Choosing one starts it with the share intent and records the choice.
 */
public class ShareActionProvider extends ActionProvider {

	private final Context context;
	private String historyFile = "share_history.xml";
	private Intent shareIntent;

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	/** Sets the history file of past choices. */
	public void a(String historyFile) {
		this.historyFile = historyFile;
		if (shareIntent != null) {
			sorter().setIntent(shareIntent);
		}
	}

	/** Sets the intent that the chosen activity is started with. */
	public void a(Intent shareIntent) {
		this.shareIntent = shareIntent;
		sorter().setIntent(shareIntent);
	}

	private ResolverSorter sorter() {
		return ResolverSorter.getInstance(context, historyFile);
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();
		final ResolverSorter sorter = sorter();
		PackageManager pm = context.getPackageManager();
		for (int i = 0; i < sorter.getActivityCount(); i++) {
			ResolveInfo info = sorter.getActivity(i);
			final int index = i;
			subMenu.add(0, i, i, info.loadLabel(pm)).setIcon(info.loadIcon(pm))
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							Intent intent = sorter.chooseActivity(index);
							if (intent != null) {
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
								context.startActivity(intent);
							}
							return true;
						}
					});
		}
	}
}
