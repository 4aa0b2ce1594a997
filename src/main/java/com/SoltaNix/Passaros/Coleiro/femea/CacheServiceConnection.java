/*
 * Handles bind events for the audio cache service. On connect it stores the service on the
 * activity, marks it bound and asks it to load the activity's cache file. On disconnect it clears
 * the bound flag and calls onCacheServiceLost.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final Audio163687 activity;

    CacheServiceConnection(Audio163687 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestCache("Audio163687_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        activity.onCacheServiceLost();
    }
}
