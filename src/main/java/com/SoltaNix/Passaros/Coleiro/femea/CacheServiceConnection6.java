/*
 * Binds the activity to the cache service. On connect it stores the service, marks it bound and
 * requests this screen's cache file. On disconnect it clears the bound flag and the activity's
 * cache state.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection
{

    CacheServiceConnection6(Audio163753 audio163753)
    {
        activity = audio163753;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.cacheBound = true;
        activity.cacheService.requestCache("Audio163753_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheBound = false;
        activity.clearCacheState();
    }

    final Audio163753 activity;
}
