/*
 * Runs off the UI thread over the owner's playlist and returns a Boolean saying whether any cache
 * entry was edited. doInBackground takes one of two passes, depending on whether the player
 * service is bound. onPostExecute runs on the UI thread and redraws the list only when that
 * Boolean is true. owner must be set before execute, because doInBackground dereferences it at
 * once.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Clears stale cache flags and mirrors the player state into the cache entries of the playlist.
final class AudioCacheSyncTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean cacheEnabled;
        boolean samePlaylist;
        AudioItem currentTrack;
        boolean changed;
        int count;
        // Without a playlist or a cache service there is nothing to sync, and returning false
        // makes onPostExecute skip the refresh.
        if (owner.playlist == null || owner.audioCacheService == null) {
            changed = false;
            return new Boolean(changed);
        }
        cacheEnabled = Preferences.isCacheEnabled();
        boolean autoDownload = Preferences.isAutoDownloadEnabled();
        changed = false;
        // With no player service bound, only stale dirty flags are cleared and no status is
        // touched.
        if (owner.audioService == null) {
            count = owner.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem audioItem = owner.playlist.getItem(i);
                if (audioItem != null) {
                    String uri = audioItem.getUri();
                    if (owner.audioCacheService.hasItem(uri)) {
                        CacheItem item = owner.audioCacheService.getItem(uri);
                        // A dirty flag is cleared when caching is off or the track isn't cached.
                        // For example, with caching on and the file cached, the flag stays.
                        if (item.isDirty() && (!cacheEnabled || !owner.isCached(uri))) {
                            owner.audioCacheService.setDirty(uri, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // When the service plays another playlist, no item here counts as current. The checks
            // below then stop every PLAYING or STREAMING entry and set no new status.
            samePlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
            if (samePlaylist) {
                currentTrack = owner.audioService.getCurrentItem();
            } else
                currentTrack = AudioItem.empty();
            count = owner.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem audioItem = owner.playlist.getItem(i);
                if (audioItem != null) {
                    String uri = audioItem.getUri();
                    boolean isCurrentTrack = audioItem.isSameAs(currentTrack);
                    if (owner.audioCacheService.hasItem(uri)) {
                        CacheItem item = owner.audioCacheService.getItem(uri);
                        if (item.isDirty() && (!cacheEnabled || !owner.isCached(uri))) {
                            owner.audioCacheService.setDirty(uri, false);
                            changed = true;
                        }
                        CacheState status = item.getState();
                        // Queued entries are downloaded only when auto-download is on and the item
                        // is cacheable and not a live stream. Starting a download does not set
                        // changed.
                        if (autoDownload && status == CacheState.QUEUED) {
                            if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                                owner.audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                            }
                        } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                            // An entry still marked as playing that is no longer the service's
                            // current track is reset. For example, track 3 marked PLAYING while
                            // the service plays track 5 becomes STOPPED.
                            if (!samePlaylist || !isCurrentTrack) {
                                owner.audioCacheService.setStatus(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // This runs whether or not the cache had an entry for this uri. A current
                    // track that is neither playing nor paused keeps its status.
                    if (samePlaylist && isCurrentTrack) {
                        if (owner.audioService.isPlaying()) {
                            if (owner.audioService.isStreaming()) {
                                owner.audioCacheService.setStatus(uri, CacheState.STREAMING);
                                changed = true;
                            } else {
                                owner.audioCacheService.setStatus(uri, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (owner.audioService.isPaused()) {
                            owner.audioCacheService.setStatus(uri, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean changed;
        changed = (Boolean) obj;
        // Cancellation is checked again here because a cancel can arrive after doInBackground has
        // returned.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

	Audio163747 owner;
}
