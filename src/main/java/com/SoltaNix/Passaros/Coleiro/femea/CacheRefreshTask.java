/*
 * Runs in the background and brings the audio cache service's entry for each playlist item in line
 * with what the audio service is doing. It returns whether any entry changed, and onPostExecute
 * then redraws the list. When the audio service is bound, it clears stale dirty flags and starts
 * queued downloads. It also stops play states left on tracks that are not current and gives the
 * current track its live status. Without the service, only dirty flags are handled. The activity
 * field must be set before execute.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

    Audio163687 activity;

    @Override
    protected final Object doInBackground(Object[] obj) {
        boolean playlistChanged = false;
        // Without a playlist or a cache service there is nothing to reconcile, so the task reports
        // no change.
        if (activity.playlist == null || activity.audioCacheService == null)
            return new Boolean(false);
        // Both preferences are read once per run and used for every item in the loop.
        boolean cacheEnabled = Preferences.isCacheEnabled();
        boolean autoDownload = Preferences.isAutoDownloadEnabled();

        if (activity.audioService != null) {
            boolean samePlaylist;
            AudioItem currentItem;
            int count;
            int index;

            Playlist playlist = activity.audioService.getPlaylist();
            // The current item counts only when the service plays this same playlist; otherwise
            // AudioItem.empty() is compared against each item instead.
            samePlaylist = activity.playlist.isSamePlaylist(playlist);
            if (samePlaylist)
                currentItem = activity.audioService.getCurrentItem();
            else
                currentItem = AudioItem.empty();

            count = activity.playlist.size();
            index = 0;
            // The loop also stops early once the task is cancelled, leaving the remaining items
            // untouched; null entries are skipped.
            while (index < count && !isCancelled()) {
                AudioItem audioItem;
                String audioUrl;
                boolean isCurrentItem;

                audioItem = activity.playlist.getItem(index);
                if (audioItem == null) {
                    index++;
                    continue;
                }

                audioUrl = audioItem.getUri();
                isCurrentItem = audioItem.isSameAs(currentItem);

                if (activity.audioCacheService.hasItem(audioUrl)) {
                    CacheItem cacheItem = activity.audioCacheService.getItem(audioUrl);
                    // The dirty flag is cleared when caching is off or the file is not cached. For
                    // example, with cache on and isCached false it is cleared; with cache on and
                    // the file cached it stays dirty.
                    if (cacheItem.isDirty() && (!cacheEnabled || !activity.isCached(audioUrl))) {
                        activity.audioCacheService.setDirty(audioUrl, false);
                        playlistChanged = true;
                    }

                    CacheState cacheState = cacheItem.getState();
                    // Queued entries are downloaded only when auto-download is on and the item is
                    // cacheable and not a live stream; otherwise they stay QUEUED.
                    if (autoDownload && cacheState == CacheState.QUEUED) {
                        if (audioItem.isCacheable() && !audioItem.getType().isLiveStream())
                            activity.audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                    } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrentItem)) {
                        activity.audioCacheService.setStatus(audioUrl, CacheState.STOPPED);
                        playlistChanged = true;
                    }
                }

                // The current track gets STREAMING, PLAYING or PAUSED from the service; if it is
                // neither playing nor paused, its status is left as it was.
                if (samePlaylist && isCurrentItem) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.audioCacheService.setStatus(audioUrl, CacheState.STREAMING);
                            playlistChanged = true;
                        } else {
                            activity.audioCacheService.setStatus(audioUrl, CacheState.PLAYING);
                            playlistChanged = true;
                        }
                    } else if (activity.audioService.isPaused()) {
                        activity.audioCacheService.setStatus(audioUrl, CacheState.PAUSED);
                        playlistChanged = true;
                    }
                }
                index++;
            }


        } else {
            // With no bound audio service, only the dirty-flag rule applies and play states are
            // not changed.
            int count = activity.playlist.size();
            for (int index = 0; index < count && !isCancelled(); index++) {
                AudioItem audioItem = activity.playlist.getItem(index);
                if (audioItem == null)
                    continue;

                String audioUrl = audioItem.getUri();
                if (!activity.audioCacheService.hasItem(audioUrl))
                    continue;

                CacheItem cacheItem = activity.audioCacheService.getItem(audioUrl);
                if (!cacheItem.isDirty())
                    continue;

                if (!cacheEnabled || !activity.isCached(audioUrl)) {
                    activity.audioCacheService.setDirty(audioUrl, false);
                    playlistChanged = true;
                }
            }

        }

        // Boxed so onPostExecute can unbox it; true means at least one cache entry was changed.
        return new Boolean(playlistChanged);
    }

    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean playlistChanged = (Boolean) obj;
        // A cancelled task or an unchanged result skips the redraw, and a missing adapter is
        // tolerated.
        if (!isCancelled() && playlistChanged) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
