package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.Application;
import android.content.Context;

/**
 * The app; holds the application context for the helpers that the cache code calls without one
 * (Connectivity, Preferences, AudioCacheMap).
 */
public class AudioApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set only here, so getContext returns null to anything that runs before the app's
		// onCreate.
		context = getApplicationContext();
	}

	static Context getContext() {
		return context;
	}
}
