package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.Activity;
import android.content.Intent;

/** Starts the screens chosen from the action bar's navigation list. */
final class ActivityStarter {

	private ActivityStarter() {
	}

	/**
	 * The intent is passed on unchanged; no flags are added here.
	 */
	static void start(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
