/*
 * Connects Audio163751 to the cache service. On connect, it stores the AudioCacheService taken
 * from the binder, sets cacheBound and requests this activity's own cache file. On disconnect, it
 * clears the flag and calls clearCacheState.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Audio163751 activity;

    CacheServiceConnection5(Audio163751 audio163751) {
        this.activity = audio163751;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is assumed to be a ServiceBinder whose service is an AudioCacheService; any
        // other type fails the cast.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheBound = true;
        this.activity.cacheService.requestCache("Audio163751_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.cacheBound = false;
        this.activity.clearCacheState();
    }
}
