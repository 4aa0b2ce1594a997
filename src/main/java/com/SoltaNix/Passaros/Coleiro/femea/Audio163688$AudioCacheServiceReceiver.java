package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache service broadcasts; onReceive takes no action.
 */
public class Audio163688$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio163688 activity;

    /**
     * Every broadcast delivered here is dropped, whatever its action.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
