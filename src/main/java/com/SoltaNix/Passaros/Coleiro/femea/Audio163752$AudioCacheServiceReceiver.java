package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the AudioCacheService.
 */
public class Audio163752$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * This class never assigns activity, and onReceive does not read it.
	 */
	Audio163752 activity;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// No cache broadcast is acted on here.
	}

}
