package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the AudioCacheService. On connect it stores the
 * cache service reference and points it at the activity's cache file.
 * On disconnect it clears the caching state.
 */
final class CacheServiceConnection7 implements ServiceConnection {

    final Audio163750 audio;

    CacheServiceConnection7(Audio163750 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        // Every connect asks for the same fixed cache file name.
        this.audio.cacheService.requestCache("Audio163750_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
        // The bound flag is cleared before the caching state.
        this.audio.clearCacheState();
    }
}
