/*
 * Walks the activity's playlist on a background thread and brings the cache service's records in
 * line with the settings and with playback. It clears the dirty flag on items that are not
 * protected, resumes queued downloads when auto-download is on, and sets or corrects the playing,
 * streaming or paused status. The task reads the playlist and both services from the activity it
 * is handed and returns whether it changed any record. Back on the UI thread, a true result
 * refreshes the list adapter.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Must be set before execute(), because doInBackground dereferences it without a null check.
     */
    Audio163688 activity;

    @Override
    protected final Boolean doInBackground(Void ... args) {
        // Becomes true on any setDirty or setStatus call; downloads started here do not set it.
        boolean changesMade = false;

        // If playlist exists, background sync cache status with items in playlist
        if(activity.playlist != null && activity.cacheService != null) {

            // Check if cached files are kept while they exist
            final boolean cacheEnabled = Preferences.isCacheEnabled();

            // Check if auto caching is enabled
            final boolean autoDownload = Preferences.isAutoDownloadEnabled();

            // With no playback service bound, only the dirty-flag reset runs, in the else branch
            // below.
            if(activity.audioService != null) {

                // Is the service playing this playlist?
                final boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // When the service is playing a different playlist, samePlaylist is false, so the
                // current-item status block below is skipped for every item.
                AudioItem trackCur = samePlaylist ? activity.audioService.getCurrentItem()
                                             : AudioItem.empty();

                // The count is read once, and isCancelled is checked before each item, so a cancel
                // stops the walk between items.
                for(int itemNdx = 0, count = activity.playlist.size(); itemNdx < count && !isCancelled(); itemNdx++) {

                    final AudioItem item = activity.playlist.getItem(itemNdx);
                    if(item != null) {

                        // Change status of cached tracks?
                        final String uri = item.getUri();
                        final boolean matches = item.isSameAs(trackCur);
                        // Only the dirty reset and the queued/stop checks need an existing cache
                        // record.
                        if(activity.cacheService.hasItem(uri)) {

                            final CacheItem itemCached = activity.cacheService.getItem(uri);
                            // Reset pinned items that are not protected
                            if(itemCached.isDirty() && !(cacheEnabled && Audio163688.isCacheProtected(activity, uri))) {
                                // A dirty flag survives only when caching is enabled and the
                                // activity reports the uri as protected. For example, with caching
                                // disabled every dirty item is cleared.
                                activity.cacheService.setDirty(uri, false);
                                changesMade = true;
                            }

                            // Queued and playing states are handled in exclusive branches. A
                            // queued item is resumed, never stopped, and its download does not
                            // count as a change. An item marked PLAYING or STREAMING while the
                            // service plays another playlist, or another track, is set to STOPPED.
                            final CacheState state = itemCached.getState();
                            if(autoDownload && state == CacheState.QUEUED) {
                                // If auto caching, resume any queued downloads
                                if(item.isCacheable() && !item.getType().isLiveStream()) {
                                    activity.cacheService.downloadAudio(item.getUri(), false, false);
                                }
                            }
                            // Playing items that don't match current track should be stopped
                            else if((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
                                    (!samePlaylist || !matches)) {
                                // Change status from 'playing' to 'stopped'
                                activity.cacheService.setStatus(uri, CacheState.STOPPED);
                                changesMade = true;
                            }
                        }

                        // Check playing status of currently playing audio item
                        if(samePlaylist && matches) {
                            // This runs after the stop check, so the current item ends as
                            // STREAMING, PLAYING or PAUSED. It runs even when the cache service
                            // has no record for the uri. If the service is neither playing nor
                            // paused, the status is left as set above.
                            if(activity.audioService.isPlaying()) {

                                if(activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(uri, CacheState.STREAMING);
                                    changesMade = true;
                                }
                                else {
                                    activity.cacheService.setStatus(uri, CacheState.PLAYING);
                                    changesMade = true;
                                }
                            }
                            else if(activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(uri, CacheState.PAUSED);
                                changesMade = true;
                            }
                        }
                    }
                }
            }
            else {
                // Same walk as above, limited to the dirty-flag reset.
                for(int itemNdx = 0, count = activity.playlist.size(); itemNdx < count && !isCancelled(); itemNdx++) {

                    final AudioItem item = activity.playlist.getItem(itemNdx);
                    if(item != null) {

                        final String uri = item.getUri();
                        if(activity.cacheService.hasItem(uri)) {

                            final CacheItem itemCached = activity.cacheService.getItem(uri);
                            // Reset pinned items that are not protected
                            if(itemCached.isDirty() && !(cacheEnabled && Audio163688.isCacheProtected(activity, uri))) {
                                activity.cacheService.setDirty(uri, false);
                                changesMade = true;
                            }
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(changesMade);
    }
    @Override
    protected final void onCancelled() {
        // Do nothing
    }
    @Override
    protected final void onPostExecute(Boolean result) {

        // A cancelled task skips the refresh. The result is never null, because doInBackground
        // always returns a boxed value.
        if(!isCancelled() && result.booleanValue()) {

            // The cast assumes the list adapter is a BaseAdapter.
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if(listAdapter != null) listAdapter.notifyDataSetChanged();
        }
    }
}
