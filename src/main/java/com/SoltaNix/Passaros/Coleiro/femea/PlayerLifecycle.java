package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad and analytics service that the screens report their lifecycle to (the
 * content layout is where its banner would go). That service is not part of this project; these
 * hooks do nothing, so the screens run without it.
 */
final class PlayerLifecycle {

	/**
	 * Only the static hooks are used; there are no instances.
	 */
	private PlayerLifecycle() {
	}

	/**
	 * contentLayout is accepted but not touched; the screen keeps it as laid out.
	 */
	static void onCreate(Activity activity, LinearLayout contentLayout) {
	}

	static void onStart(Activity activity) {
	}

	static void onResume(Activity activity) {
	}

	static void onPause(Activity activity) {
	}

	static void onStop(Activity activity) {
	}

	static void onRestart() {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}
}
