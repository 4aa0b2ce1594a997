/*
 * Receives the ringtone-set and ringtone-error broadcasts from SetRingtoneService, which the
 * activity registers it for in onStart and unregisters in onStop, and keeps a reference to that
 * activity.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the SetRingtoneService.
 */
public class Audio163753$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio163753 activity;

	public Audio163753$SetRingtoneReceiver(
			final Audio163753 act) {
		super();
		activity = act;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
		} else if ("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.ERROR"
				.equals(action)) {
		}
	}

}
