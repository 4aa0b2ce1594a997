/*
 * Stores the bound cache service and marks the cache available, then requests the cache file named
 * for this activity. On disconnect it clears the flag and notifies the activity.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {

    CacheServiceConnectionAlt(Audio163748 audio163748) {
        activity = audio163748;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
            IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheAvailable = true;
        activity.audioCacheService.requestCache("Audio163748_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheAvailable = false;
        Audio163748.onCacheDisconnected(activity);
    }

	final Audio163748 activity;
}
