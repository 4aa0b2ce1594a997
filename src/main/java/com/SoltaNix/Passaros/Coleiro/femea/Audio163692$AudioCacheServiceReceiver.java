/*
 * A broadcast receiver tied to the audio activity whose onReceive takes no action on any intent it
 * is given.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio163692$AudioCacheServiceReceiver
    extends BroadcastReceiver {
  Audio163692 activity;

  @Override
  public void onReceive(final Context context, Intent intent) {
  }
}
