package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.Context;

/** The player preferences that the screens read when they start. */
final class PodcastPreferences {

	/**
	 * Preferences reads its flags from this same file.
	 */
	static final String PREFERENCES = "com.SoltaNix.Passaros.Coleiro.femea.AudioActivity";
	static final String KEY_PLAYER_TYPE = "playerType";

	private PodcastPreferences() {
	}

	/** The saved player type; STREAM when none was saved. */
	static PlayerType getPlayerType(Context context) {
		String name = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(KEY_PLAYER_TYPE, PlayerType.STREAM.name());
		try {
			return PlayerType.valueOf(name);
		} catch (IllegalArgumentException e) {
			return PlayerType.STREAM;
		}
	}
}
