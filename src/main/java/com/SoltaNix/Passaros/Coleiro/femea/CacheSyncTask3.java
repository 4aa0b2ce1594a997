/*
 * Reconciles Audio163751's playlist with its cache records in the background and returns whether
 * any record changed. When a player service is bound, queued items are downloaded on Wi‑Fi.
 * PLAYING or STREAMING records that are not the current track are set to STOPPED, and the current
 * track receives the service's state. Without a player service, only dirty flags are cleared.
 * After the run, a true result triggers a UI refresh through the list adapter.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask<Object, Object, Object> {
    /**
     * No constructor sets this field, so the caller must assign it before execute; doInBackground
     * and onPostExecute use it unchecked.
     */
    Audio163751 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        AudioItem audioItem;
        boolean changed = false;
        if (activity.playlist != null && activity.cacheService != null) {
            boolean isConnected = Connectivity.isConnected();
            boolean isWifiConnected = Connectivity.isWifiConnected();
            if (activity.audioService != null) {
                // This is true only when the service's playlist is the one shown here, and it
                // gates every per-item state change below.
                boolean isPlayingFrom = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                if (isPlayingFrom) {
                    audioItem = activity.audioService.getCurrentItem();
                } else {
                    // For a different playlist, the comparison target is AudioItem.empty().
                    // Because isPlayingFrom is false, no item here counts as current.
                    audioItem = AudioItem.empty();
                }
                int size = activity.playlist.size();
                int i = 0;
                // Checking isCancelled before each item lets a cancel end the walk partway, and
                // changed then reflects only the items visited.
                while (i < size && !isCancelled()) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isSameAs = item.isSameAs(audioItem);
                        if (activity.cacheService.hasItem(url)) {
                            CacheItem cacheItem = activity.cacheService.getItem(url);
                            // A dirty flag is cleared unless the device is online and the
                            // isCached check passes for this url.
                            if (cacheItem.isDirty() && !(isConnected && activity.isCached(url))) {
                                activity.cacheService.setDirty(url, false);
                                changed = true;
                            }
                            CacheState status = cacheItem.getState();
                            // A QUEUED record is downloaded only on Wi‑Fi and only when the item
                            // is cacheable and not a live stream. Otherwise it stays QUEUED,
                            // because the else-if matches only PLAYING or STREAMING. Downloads do
                            // not set changed.
                            if (isWifiConnected && status == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    activity.cacheService.downloadAudio(item.getUri(), false, false);
                                }
                            } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                                // A PLAYING or STREAMING record left over from another playlist or
                                // another track is reset to STOPPED.
                                if (!isPlayingFrom || !isSameAs) {
                                    activity.cacheService.setStatus(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // For the current track, the service's state is copied over: streaming
                        // while playing gives STREAMING, plain playing gives PLAYING, and paused
                        // gives PAUSED. Other states leave the record as is. This step runs
                        // whether or not hasItem matched.
                        if (isPlayingFrom && isSameAs) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without a player service, only the dirty-flag rule runs, and no status is
                // changed.
                int size = activity.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (activity.cacheService.hasItem(url) && activity.cacheService.getItem(url).isDirty() && !(isConnected && activity.isCached(url))) {
                            activity.cacheService.setDirty(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // onPostExecute reads this boxed flag to decide whether to refresh.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        BaseAdapter baseAdapter;
        Boolean bool = (Boolean) obj;
        // The adapter is notified only if the task was not cancelled, at least one record changed
        // and an adapter exists. The adapter must be a BaseAdapter for the cast to succeed.
        if (!isCancelled() && bool.booleanValue() && (baseAdapter = (BaseAdapter) activity.getListAdapter()) != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }
}
