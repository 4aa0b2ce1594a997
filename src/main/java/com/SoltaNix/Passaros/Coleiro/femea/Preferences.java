package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.Context;

/**
 * The cache preferences that the screens' cache-sync tasks read: whether cached files are kept
 * while they exist, and whether queued tracks are downloaded. Both are on unless turned off.
 */
final class Preferences {

	static final String KEY_CACHE_ENABLED = "cacheEnabled";
	static final String KEY_AUTO_DOWNLOAD = "autoDownload";

	private Preferences() {
	}

	private static boolean flag(String key) {
		// Uses the application context, so it can be read without a screen. A key never written
		// reads as true.
		return AudioApplication.getContext().getSharedPreferences(PodcastPreferences.PREFERENCES, Context.MODE_PRIVATE)
				.getBoolean(key, true);
	}

	static boolean isCacheEnabled() {
		return flag(KEY_CACHE_ENABLED);
	}

	static boolean isAutoDownloadEnabled() {
		return flag(KEY_AUTO_DOWNLOAD);
	}
}
