/*
 * Stores the bound cache service and marks the cache available, then asks for this activity's
 * cache file. On disconnect it clears the flag and tells the activity.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    CacheServiceConnection3(Audio163747 audio163747) {
        activity = audio163747;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
            IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheAvailable = true;
        activity.audioCacheService.requestCache("Audio163747_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheAvailable = false;
        Audio163747.onCacheDisconnected(activity);
    }

	final Audio163747 activity;
}
