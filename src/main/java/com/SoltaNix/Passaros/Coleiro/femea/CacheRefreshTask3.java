/*
 * Background pass that aligns each playlist entry's cache record with the cache setting and the
 * player, then refreshes the list if anything changed. doInBackground walks the activity's
 * playlist. It clears dirty flags, starts queued downloads, stops stale playing or streaming
 * states and marks the current entry as playing, streaming or paused, then returns whether any
 * record changed. onPostExecute notifies the list adapter only when that result is true and the
 * task was not cancelled.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask
{

    /**
     * Leaves activity null; it must be assigned before execute, since both doInBackground and
     * onPostExecute dereference it.
     */
    CacheRefreshTask3()
    {
    }

    // Brings the cache entry states in line with the playlist and the current playback
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        // Without a playlist or a cache service nothing is checked and false is returned, so no
        // refresh follows.
        if (activity.playlist != null && activity.cacheService != null)
        {
            boolean cacheEnabled = Preferences.isCacheEnabled();
            boolean autoDownload = Preferences.isAutoDownloadEnabled();
            if (activity.audioService != null)
            {
                boolean samePlaylist;
                AudioItem currentItem;
                int count;
                int index;
                // samePlaylist is false when the service plays another list, and the tests below
                // then treat no entry as current.
                if (activity.playlist.isSamePlaylist(activity.audioService.getPlaylist()))
                {
                    samePlaylist = true;
                    currentItem = activity.audioService.getCurrentItem();
                } else
                {
                    samePlaylist = false;
                    currentItem = AudioItem.empty();
                }
                count = activity.playlist.size();
                index = 0;
                // Cancellation is checked before each entry, so a cancelled task stops between
                // entries rather than at the end.
                do
                {
                    if (index >= count || isCancelled())
                        break;
                    AudioItem item = activity.playlist.getItem(index);
                    if (item != null)
                    {
                        String uri = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (activity.cacheService.hasItem(uri))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);
                            // Clears a dirty flag when caching is off or the file is not cached;
                            // an entry that is dirty, with caching on and the file cached, keeps
                            // its flag.
                            if (cacheItem.isDirty() && (!cacheEnabled || !activity.isCached(uri)))
                            {
                                activity.cacheService.setDirty(uri, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With auto-download on, a queued entry downloads only if it is
                            // cacheable and not a live stream, and this does not set changed; a
                            // playing or streaming entry that is not current is stopped.
                            if (autoDownload && state == CacheState.QUEUED)
                            {
                                if (item.isCacheable() && !item.getType().isLiveStream())
                                    activity.cacheService.downloadAudio(item.getUri(), false, false);
                            } else
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                activity.cacheService.setStatus(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current entry takes its state from the player: streaming or playing
                        // while playing, paused when paused, and left untouched when stopped; this
                        // runs even when the cache had no record for it.
                        if (samePlaylist && isCurrent)
                            if (activity.audioService.isPlaying())
                                if (activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setStatus(uri, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    activity.cacheService.setStatus(uri, CacheState.PLAYING);
                                    changed = true;
                                }
                            else
                            if (activity.audioService.isPaused())
                            {
                                activity.cacheService.setStatus(uri, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    index ++;
                } while (true);
            } else
            {
                // Without the player only the dirty-flag rule runs, and playback states are left
                // alone.
                int index = 0;
                int count = activity.playlist.size();
                while (index < count && !isCancelled())
                {
                    AudioItem item = activity.playlist.getItem(index);
                    if (item != null)
                    {
                        String uri = item.getUri();
                        if (activity.cacheService.hasItem(uri) && activity.cacheService.getItem(uri).isDirty() && (!cacheEnabled || !activity.isCached(uri)))
                        {
                            activity.cacheService.setDirty(uri, false);
                            changed = true;
                        }
                    }
                    index++;
                }
            }
        }
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean changed = (Boolean)obj;
        // A cancelled task or a false result skips the refresh, and so does a null adapter.
        if(!isCancelled() && changed.booleanValue())
        {

            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    Audio163752 activity;
}
