package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Clears stale cache flags and mirrors the player state into the cache entries of the playlist.
final class AudioCacheSyncTask extends AsyncTask {

    /**
     * Runs off the UI thread and returns a Boolean that is true only if at least one cache entry
     * was changed.
     */
    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean downloadsAllowed;
        boolean playing;
        AudioItem currentTrack;
        boolean changed;
        int count;
        // Without a playlist or a bound cache service there is nothing to sync, so the result is
        // false.
        if (owner.playlist == null || owner.audioCacheService == null) {
            if (owner.playlist != null) {
                AudioCacheService service = owner.audioCacheService;
            }
            changed = false;
            return new Boolean(changed);
        }
        downloadsAllowed = Preferences.isCacheEnabled();
        boolean downloadsAllowedBool = Preferences.isAutoDownloadEnabled();
        changed = false;
        // With no player service bound, only dirty flags are cleared and no playback state is
        // copied.
        if (owner.audioService == null) {
            count = owner.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem audioItem = owner.playlist.getItem(i);
                if (audioItem != null) {
                    String s = audioItem.getUri();
                    if (owner.audioCacheService.hasItem(s)) {
                        CacheItem item = owner.audioCacheService.getItem(s);
                        // A dirty flag is kept only while caching is enabled and the file is still
                        // in use, otherwise it is cleared.
                        if (item.isDirty() && (!downloadsAllowed || !owner.isCached(s))) {
                            owner.audioCacheService.setDirty(s, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // The player state applies only when the service plays this same playlist; otherwise
            // the empty item matches no entry.
            playing = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
            if (playing) {
                currentTrack = owner.audioService.getCurrentItem();
            } else
                currentTrack = AudioItem.empty();
            count = owner.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem audioItem = owner.playlist.getItem(i);
                if (audioItem != null) {
                    String s = audioItem.getUri();
                    boolean isCurrentTrack = audioItem.isSameAs(currentTrack);
                    if (owner.audioCacheService.hasItem(s)) {
                        CacheItem item = owner.audioCacheService.getItem(s);
                        if (item.isDirty() && (!downloadsAllowed || !owner.isCached(s))) {
                            owner.audioCacheService.setDirty(s, false);
                            changed = true;
                        }
                        CacheState status = item.getState();
                        // Queued remote entries are downloaded only when auto download is on and
                        // their cache entry is not yet available.
                        if (downloadsAllowedBool && status == CacheState.QUEUED) {
                            if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                                owner.audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                            }
                        } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                            // A PLAYING or STREAMING mark is left on no entry other than the
                            // current track of this playlist.
                            if (!playing || !isCurrentTrack) {
                                owner.audioCacheService.setStatus(s, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // This runs even for items with no cache entry, so the current track always
                    // gets the live player state.
                    if (playing && isCurrentTrack) {
                        if (owner.audioService.isPlaying()) {
                            if (owner.audioService.isStreaming()) {
                                owner.audioCacheService.setStatus(s, CacheState.STREAMING);
                                changed = true;
                            } else {
                                owner.audioCacheService.setStatus(s, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (owner.audioService.isPaused()) {
                            owner.audioCacheService.setStatus(s, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        }
        // The loop stops early on cancel, and onPostExecute then skips the refresh.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1;
        boolean1 = (Boolean) obj;
        // The list is redrawn only when something changed and the task was not cancelled.
        if (!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter) owner.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

	Audio163747 owner;
}
