package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver to get broadcasts from {@link AudioCacheService}.
 */
public class Audio163747$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Left null unless assigned from outside, because this class declares no constructor that sets
	 * it.
	 */
	Audio163747 activity;

	/**
	 * Every broadcast is ignored; the activity field is unused.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Broadcasts are currently ignored.
	}
}
