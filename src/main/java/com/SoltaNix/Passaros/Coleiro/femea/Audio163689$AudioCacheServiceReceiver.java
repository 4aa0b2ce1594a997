package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache service broadcasts; onReceive takes no action.
 */
public class Audio163689$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio163689 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
