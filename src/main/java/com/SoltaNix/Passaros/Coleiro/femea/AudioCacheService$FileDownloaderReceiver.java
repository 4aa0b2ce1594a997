/*
 * Mirrors FileDownloader progress into the owning service's cache and announces it again under the
 * service's own AudioCache actions. Each event names its item by the FROM_URI extra and is applied
 * only when that URI is non-empty and already an item in service.cache, so downloads the cache
 * does not know about are ignored. DOWNLOADING and DOWNLOADED pass the target path on, and
 * DOWNLOADED also marks the item dirty and passes on the autoplay flag. CANCELLED only updates the
 * item's state, while ERROR updates it and broadcasts either the downloader's message or a bare
 * error.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
    {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.SoltaNix.Passaros.Coleiro.femea.FileDownloader.broadcast.DOWNLOADING".equals(action))
        {
            String FROM_URI = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI");
            if (FROM_URI != null && FROM_URI.length() > 0 && service.cache.hasItem(FROM_URI))
            {
                String TO_PATH = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.TO_PATH");
                // The status is set before the broadcast, so a listener that queries the service
                // on receipt already sees DOWNLOADING.
                service.cache.setStatus(FROM_URI, CacheState.DOWNLOADING);
                service.broadcastDownloading(FROM_URI, TO_PATH);
            }
        }

        if ("com.SoltaNix.Passaros.Coleiro.femea.FileDownloader.broadcast.DOWNLOADED".equals(action))
        {
            String FROM_URI = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI");
            if (FROM_URI != null && FROM_URI.length() > 0 && service.cache.hasItem(FROM_URI))
            {
                String TO_PATH = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.TO_PATH");
                // The dirty flag is set here; deleteAudio clears it again when the stored file
                // turns out to be gone.
                service.cache.setDirty(FROM_URI, true);
                service.cache.setStatus(FROM_URI, CacheState.DOWNLOADED);
                // Autoplay defaults to false when the extra is absent and is passed on unchanged
                // to the service's DOWNLOADED broadcast.
                boolean autoplay = intent.getBooleanExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.AUTOPLAY", false);
                service.broadcastDownloaded(FROM_URI, TO_PATH, autoplay);
            }
        }
        else
         if ("com.SoltaNix.Passaros.Coleiro.femea.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            String FROM_URI = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI");
            if (FROM_URI != null && FROM_URI.length() > 0 && service.cache.hasItem(FROM_URI))
            {
                service.cache.setStatus(FROM_URI, CacheState.CANCELLED);
            }
        }
        else if ("com.SoltaNix.Passaros.Coleiro.femea.FileDownloader.broadcast.ERROR".equals(action))
        {
            String FROM_URI = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI");
            if (FROM_URI != null && FROM_URI.length() > 0 && service.cache.hasItem(FROM_URI))
            {
                service.cache.setStatus(FROM_URI, CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.ERROR_MESSAGE");

                // A missing or empty message falls back to broadcastError, which sends an empty
                // FILE extra instead of text.
                if (errorMessage != null && errorMessage.length() > 0)
                    service.broadcastErrorText(errorMessage);
                else
                    service.broadcastError();
            }
        }
    }
}
