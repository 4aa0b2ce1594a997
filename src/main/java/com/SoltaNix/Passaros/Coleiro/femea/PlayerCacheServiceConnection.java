/*
 * Holds the player activity's link to the audio cache service. On connect it stores the service,
 * marks the activity connected, and requests the named cache file. On disconnect it clears the
 * flag and lets the activity release the service.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheServiceConnection implements ServiceConnection {
    final Audio163688 player;

    PlayerCacheServiceConnection(Audio163688 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        // Assumes the binder is a ServiceBinder wrapping an AudioCacheService; any other type
        // throws ClassCastException.
        player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        player.connected = true;

        // Create/load cache file
        player.cacheService.requestCache("Audio163688_cache.dat");

    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {

        // Release cache service
        player.connected = false;
        Audio163688.releaseCacheService(player);

    }
}
