/*
 * Listens for the loader's LOADED, CANCELLED and ERROR broadcasts and applies them to the owning
 * AudioCacheService, reading and writing its loadingFileName, loading, cacheFileName, cache and
 * pendingLoadFileName fields directly. An outcome is acted on only when its FILENAME extra equals
 * the load currently in flight, so results for any other file are dropped. For each accepted
 * outcome the service's own broadcast goes out first, and the in-flight markers are cleared after
 * it.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
    {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.SoltaNix.Passaros.Coleiro.femea.AudioCacheLoader.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FILENAME");
            // Matching against loadingFileName means a result with no FILENAME extra, or for a
            // file whose load was since replaced by another loadCache call, changes nothing.
            if (filename != null && filename.equals(service.loadingFileName))
            {
                service.cacheFileName = filename;
                // The loaded map replaces the whole cache; the cast expects the loader to send an
                // AudioCacheMap parcel.
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.AUDIO_CACHE");
                // A pending request for this same file is now met, so clearing it stops the saver
                // receiver from starting the same load again.
                if (filename.equals(service.pendingLoadFileName))
                    service.pendingLoadFileName = "";
                // Attaching a ServiceCacheListener links the new map to the service, as onCreate
                // does for the initial map, before anyone is told the load finished.
                service.cache.setListener(new ServiceCacheListener(service));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if ("com.SoltaNix.Passaros.Coleiro.femea.AudioCacheLoader.broadcast.CANCELLED".equals(action))
        {
            String filename = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFileName))
            {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if ("com.SoltaNix.Passaros.Coleiro.femea.AudioCacheLoader.broadcast.ERROR".equals(action))
        {
            String filename = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFileName))
            {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
