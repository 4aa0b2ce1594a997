package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@code BroadcastReceiver} to receive a broadcast from
 * {@link SetRingtoneService}.
 */
public class Audio163749$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio163749 activity;

	/**
	 * Constructs a new receiver for the given activity.
	 * @param audioActivity the activity that registers this receiver
	 */
	public Audio163749$SetRingtoneReceiver(Audio163749 audioActivity)
	{
		// This is the activity that registers this receiver in onStart and unregisters it in
		// onStop.
		activity = audioActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A null action matches neither branch.
		String action = intent.getAction();
		// Both actions are received but cause no visible change.
		if ("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// Nothing is shown when the ringtone was set.
		}
		else if ("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.ERROR".equals(action))
		{
			// Errors are not shown here.
		}
	}
}
