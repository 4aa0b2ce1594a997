/*
 * Accepts the RINGTONE_SET and ERROR broadcasts from SetRingtoneService for the activity; both are
 * received and ignored, so the user gets no feedback from here.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio163688$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio163688 activity;

    public Audio163688$SetRingtoneReceiver(Audio163688 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do when the ringtone was set
        } else if ("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.ERROR"
                .equals(action)) {
            // Errors are not reported here
        }
    }
}
