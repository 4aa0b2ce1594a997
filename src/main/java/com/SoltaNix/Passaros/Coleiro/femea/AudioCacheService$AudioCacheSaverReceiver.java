/*
 * Reacts to the saver's SAVED, CANCELLED and ERROR broadcasts for the owning AudioCacheService,
 * acting on one only when its FILENAME extra equals service.savingFileName. Each of the three
 * outcomes ends the save the same way: the matching service broadcast goes out, the saving markers
 * are cleared, and any pendingLoadFileName left by requestCache is then loaded. This sequences a
 * cache switch: the old cache is written out first, and the new one is loaded only afterwards,
 * whether the write succeeded or not.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
    {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.SoltaNix.Passaros.Coleiro.femea.AudioCacheSaver.broadcast.SAVED".equals(action))
        {
            String filename = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName))
            {
                service.broadcastSaved(filename);
                service.saving = false;
                // savingFileName is reset before loadCache runs, so a later save of the same name
                // is not skipped by saveCache's duplicate check.
                service.savingFileName = "";
                // Example: requestCache("b.dat") while "a.dat" is current sets pending to "b.dat"
                // and saves "a.dat"; when SAVED for "a.dat" arrives here, "b.dat" is loaded and
                // pending is cleared.
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0)
                {
                    service.loadCache(service.pendingLoadFileName);
                    // loadCache already clears a matching pending name when it starts a load;
                    // clearing it here also covers the case where loadCache returned early.
                    service.pendingLoadFileName = "";
                }
            }
        }
        else if ("com.SoltaNix.Passaros.Coleiro.femea.AudioCacheSaver.broadcast.CANCELLED".equals(action))
        {
            String filename = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName))
            {
                // A cancelled save still releases the pending load, so the requested cache is
                // loaded even though the old one was not written.
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0)
                {
                    service.loadCache(service.pendingLoadFileName);
                    service.pendingLoadFileName = "";
                }
            }
        }
        else if ("com.SoltaNix.Passaros.Coleiro.femea.AudioCacheSaver.broadcast.ERROR".equals(action))
        {
            String filename = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName))
            {
                // broadcastError carries an empty FILE extra, so listeners learn only that the
                // save failed.
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0)
                {
                    service.loadCache(service.pendingLoadFileName);
                    service.pendingLoadFileName = "";
                }
            }
        }
    }
}
