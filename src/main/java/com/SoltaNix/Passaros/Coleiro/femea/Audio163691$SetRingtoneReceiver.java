/*
 * Listens for the two results the ringtone service broadcasts, success and error, on behalf of the
 * Audio163691 activity. Both actions are recognised, but neither changes the activity or shows
 * anything.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio163691$SetRingtoneReceiver
    extends BroadcastReceiver {
  final Audio163691 activity;

  public Audio163691$SetRingtoneReceiver(Audio163691 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(
    Context context,
    Intent intent) {
    String action = intent.getAction();

    if ("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.RINGTONE_SET".equals(action)) {
      // Nothing to update.
    } else if ("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.ERROR".equals(action)) {
      // Nothing to update.
    }
  }
}
