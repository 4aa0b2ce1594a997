/*
 * Handles a pick in the action bar's list navigation by turning its position into a screen. Titles
 * and class names come from two resource arrays, and the class name is prefixed with the app
 * package and loaded by reflection. An Activity subclass is launched by Intent; any other class is
 * instantiated and its runIntent methods are called with the context. Error paths and runIntent
 * calls set the selection back to currentIndex.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ActivityNavigationListener implements ActionBar.OnNavigationListener {
	final Activity activity;
	final ActionBar actionBar;
	final Context context;
	final int titlesResId;
	final int classesResId;
	String[] titles;
	String[] classNames;
	final String packageName;
	final int currentIndex;

	ActivityNavigationListener(Context context, int currentIndex, Activity activity, ActionBar actionBar) {
		this.context = context;
		this.titlesResId = R.array.activity_000_titles;
		this.classesResId = R.array.activity_000_classes;
		this.currentIndex = currentIndex;
		this.activity = activity;
		this.actionBar = actionBar;
		// Both arrays are read once and line up by index, so titles[i] labels the screen whose
		// class is classNames[i].
		this.titles = context.getResources().getStringArray(this.titlesResId);
		this.classNames = context.getResources().getStringArray(this.classesResId);
		this.packageName = context.getPackageName();
	}

	@Override
	public final boolean onNavigationItemSelected(int itemPosition, long itemId) {
		String activityTitle = this.titles[itemPosition];
		if (itemPosition != this.currentIndex) {
			// The class array may be shorter: with 5 titles and 3 classes, positions 3 and 4 get
			// the 'does not exist yet' toast.
			if (itemPosition < this.classNames.length) {
				String activityClass = this.classNames[itemPosition];
				// Entries are class names relative to the app package, so an entry X resolves to
				// packageName + ".X".
				String className = this.packageName + "." + activityClass;
				try {
					Class<?> activity = Class.forName(className);
					if (Activity.class.isAssignableFrom(activity)) {
						Intent intent = new Intent(this.context, activity);
						// CLEAR_TOP finishes the activities above an existing instance of the
						// target in the task instead of stacking another copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ActivityStarter.start(this.activity, intent);
					} else {
						// Non-activity entries are started through their "runIntent" method.
						Object instance = activity.newInstance();
						// getDeclaredMethods skips inherited methods, and each declared runIntent
						// is invoked. If none exists, nothing runs and the selection is not
						// restored.
						Method[] arr$ = activity.getDeclaredMethods();
						for (Method m : arr$) {
							if (m.getName().equals("runIntent")) {
								try {
									m.invoke(instance, new Object[] { this.context });
									this.actionBar.setSelectedNavigationItem(this.currentIndex);
								} catch (InvocationTargetException e) {
									e.printStackTrace();
									this.actionBar.setSelectedNavigationItem(this.currentIndex);
								}
							}
						}
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					String t = "Unknown class '" + className + "' for '" + activityTitle + "' activity.";
					Toast.makeText(this.context, t, Toast.LENGTH_SHORT).show();
					this.actionBar.setSelectedNavigationItem(this.currentIndex);
				} catch (InstantiationException | IllegalAccessException e) {
					this.actionBar.setSelectedNavigationItem(this.currentIndex);
				}
			} else {
				String t = "The '" + activityTitle + "' activity does not exist yet.";
				Toast.makeText(this.context, t, Toast.LENGTH_SHORT).show();
				this.actionBar.setSelectedNavigationItem(this.currentIndex);
			}
		}
		// Returns true on every branch, including a reselect of the current position.
		return true;
	}
}
