package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver to get broadcasts from {@link AudioCacheService}.
 */
public class Audio163749$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * No constructor sets this field, so it stays null unless assigned from outside this class.
	 */
	Audio163749 activity;

	/**
	 * Every broadcast is ignored; the activity field is unused.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Broadcasts are currently ignored.
	}
}
