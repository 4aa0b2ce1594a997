/*
 * Runs off the UI thread to match each playlist item's cache entry with the playback service, and
 * returns whether any entry changed so that onPostExecute can redraw the list. With a service
 * bound, it clears dirty flags, starts auto-downloads, stops stale playing or streaming states,
 * and sets the service's current item to streaming, playing or paused. Without a service, it only
 * clears dirty flags. Each loop checks isCancelled between items, so a cancel stops further
 * updates.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that checks each item in the playlist and updates its
 * cache status based on the current playback state.
 */
final class CacheRefreshTask4 extends AsyncTask {

    /**
     * Must be set before execute; doInBackground dereferences it at once.
     */
    Audio163749 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean dirty = false;

        if (owner.playlist == null || owner.audioCacheService == null) {
            // Nothing to reconcile without a playlist or cache service, so the list is reported
            // unchanged.
            return Boolean.valueOf(false);
        }

        boolean cacheEnabled = Preferences.isCacheEnabled();
        boolean autoDownload = Preferences.isAutoDownloadEnabled();
        AudioService svc = owner.audioService;
        if (svc != null) {
            Playlist servicePlaylist = svc.getPlaylist();
            // When the two playlists differ, serviceItem becomes AudioItem.empty(), every PLAYING
            // or STREAMING item is stopped, and the status setting below is skipped because
            // samePlaylist is false.
            boolean samePlaylist = owner.playlist.isSamePlaylist(servicePlaylist);
            AudioItem serviceItem;
            if (samePlaylist) {
                serviceItem = owner.audioService.getCurrentItem();
            } else {
                serviceItem = AudioItem.empty();
            }

            int count = owner.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = owner.playlist.getItem(i);
                if (item != null) {
                    String path = item.getUri();
                    boolean matches = item.isSameAs(serviceItem);

                    // Only items the cache service already tracks get their dirty flag and stored
                    // state checked.
                    if (owner.audioCacheService.hasItem(path)) {
                        CacheItem cacheItem = owner.audioCacheService.getItem(path);
                        if (cacheItem.isDirty()) {
                            boolean cached = false;
                            if (cacheEnabled) {
                                cached = owner.isCached(path);
                            }
                            // The cached check runs only when caching is enabled; otherwise every
                            // cached item has its dirty flag cleared.
                            if (!cached) {
                                owner.audioCacheService.setDirty(path, false);
                                dirty = true;
                            }
                        }
                        // The state comes from the CacheItem fetched before any status change made
                        // to this item in this pass.
                        CacheState state = cacheItem.getState();
                        // With auto download on, a queued item that is cacheable and not a live
                        // stream is downloaded; this alone does not mark the list changed.
                        if (autoDownload && state == CacheState.QUEUED) {
                            if (item.isCacheable()) {
                                if (!item.getType().isLiveStream()) {
                                    owner.audioCacheService.downloadAudio(item.getUri(), false, false);
                                }
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Example: a track still PLAYING after the service moved to another
                            // track has matches false, so it is set to STOPPED here; the current
                            // track is skipped and given its new status below.
                            if (!samePlaylist || !matches) {
                                owner.audioCacheService.setStatus(path, CacheState.STOPPED);
                                dirty = true;
                            }
                        }
                    }

                    // Runs for every matching item even if the cache service does not track it; a
                    // service neither playing nor paused leaves the status untouched.
                    if (samePlaylist && matches) {
                        if (owner.audioService.isPlaying()) {
                            if (owner.audioService.isStreaming()) {
                                owner.audioCacheService.setStatus(path, CacheState.STREAMING);
                                dirty = true;
                            } else {
                                owner.audioCacheService.setStatus(path, CacheState.PLAYING);
                                dirty = true;
                            }
                        } else if (owner.audioService.isPaused()) {
                            owner.audioCacheService.setStatus(path, CacheState.PAUSED);
                            dirty = true;
                        }
                    }
                }
            }
        } else {
            // Without a playback service, only stale dirty flags are cleared; playback states are
            // not touched.
            int count = owner.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = owner.playlist.getItem(i);
                if (item != null) {
                    String path = item.getUri();
                    if (owner.audioCacheService.hasItem(path)) {
                        CacheItem cacheItem = owner.audioCacheService.getItem(path);
                        if (cacheItem.isDirty()) {
                            boolean cached = false;
                            if (cacheEnabled) {
                                cached = owner.isCached(path);
                            }
                            if (!cached) {
                                owner.audioCacheService.setDirty(path, false);
                                dirty = true;
                            }
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(dirty);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean dirty = (Boolean) result;
        // The adapter is told to redraw only when the pass changed something and the task was not
        // cancelled.
        if (!isCancelled() && dirty.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
