/*
 * Holds the playlist activity's link to the audio cache service. On connect it stores the service,
 * marks the activity connected, and requests its own cache file name. On disconnect it clears the
 * flag and hands release to the activity.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheServiceConnection implements ServiceConnection {
    final Audio163689 activity;

    PlaylistCacheServiceConnection(Audio163689 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        // Assumes the binder is a ServiceBinder wrapping an AudioCacheService; any other type
        // throws ClassCastException.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.connected = true;

        // Create/load cache file
        activity.cacheService.requestCache("Audio163689_cache.dat");

    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {

        // Release cache service
        activity.connected = false;
        Audio163689.releaseCacheService(activity);

    }
}
