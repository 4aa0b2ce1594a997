package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that brings cache entry states in line with the playlist and current playback,
 * then refreshes the list if anything changed.
 */
final class CacheRefreshTask3 extends AsyncTask
{

    CacheRefreshTask3()
    {
    }

    // Brings the cache entry states in line with the playlist and the current playback
    protected final Object doInBackground(Object aobj[])
    {
        // Set whenever any cache entry is changed; the list is redrawn only when it is true.
        boolean flag = false;
        if (activity.playlist == null || activity.cacheService == null)
        {
            if (activity.playlist != null)
            {
                AudioCacheService cacheservice = activity.cacheService;
            }
        } else
        {
            boolean flag1 = Preferences.isCacheEnabled();
            boolean flag2 = Preferences.isAutoDownloadEnabled();
            // With a player bound, entries are also matched against the current track; without
            // one, only cached flags are cleared.
            if (activity.audioService != null)
            {
                boolean flag3;
                AudioItem audioitem;
                int i;
                int j;
                // The current track counts only when the player holds this same playlist;
                // otherwise an empty item matches nothing.
                if (activity.playlist.isSamePlaylist(activity.audioService.getPlaylist()))
                {
                    flag3 = true;
                    audioitem = activity.audioService.getCurrentItem();
                } else
                {
                    flag3 = false;
                    audioitem = AudioItem.empty();
                }
                i = activity.playlist.size();
                j = 0;
                do
                {
                    // Checks for cancellation on every item so a cancelled task stops early.
                    if (j >= i || isCancelled())
                        break;
                    AudioItem audioitem1 = activity.playlist.getItem(j);
                    if (audioitem1 != null)
                    {
                        String s = audioitem1.getUri();
                        boolean flag4 = audioitem1.isSameAs(audioitem);
                        if (activity.cacheService.hasItem(s))
                        {
                            CacheItem cacheitem = activity.cacheService.getItem(s);
                            // The cached flag is dropped when caching is off or the item is no
                            // longer active.
                            if (cacheitem.isDirty() && (!flag1 || !activity.isCached(s)))
                            {
                                activity.cacheService.setDirty(s, false);
                                flag = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // With queueing on, queued items are sent to the queue again, but only
                            // queueable ones that are not local.
                            if (flag2 && cachestate == CacheState.QUEUED)
                            {
                                if (audioitem1.isCacheable() && !audioitem1.getType().isLiveStream())
                                    activity.cacheService.downloadAudio(audioitem1.getUri(), false, false);
                            } else
                            if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4))
                            {
                                // Entries marked playing or streaming that are not the current
                                // track of this playlist are reset to stopped.
                                activity.cacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // The current track's entry follows the player: streaming, playing, or
                        // paused.
                        if (flag3 && flag4)
                            if (activity.audioService.isPlaying())
                                if (activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                    activity.cacheService.setStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            else
                            if (activity.audioService.isPaused())
                            {
                                activity.cacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                    }
                    j ++;
                } while (true);
            } else
            {
                int k = 0;
                int l = activity.playlist.size();
                while (k < l && !isCancelled())
                {
                    AudioItem audioitem2 = activity.playlist.getItem(k);
                    if (audioitem2 != null)
                    {
                        String s1 = audioitem2.getUri();
                        if (activity.cacheService.hasItem(s1) && activity.cacheService.getItem(s1).isDirty() && (!flag1 || !activity.isCached(s1)))
                        {
                            activity.cacheService.setDirty(s1, false);
                            flag = true;
                        }
                    }
                    k++;
                }
            }
        }
        return new Boolean(flag);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task or one that changed nothing leaves the list as it is.
        if(!isCancelled() && boolean1.booleanValue())
        {

            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if(baseadapter != null)
            {
                baseadapter.notifyDataSetChanged();
                return;
            }
        }
    }

    Audio163752 activity;
}
