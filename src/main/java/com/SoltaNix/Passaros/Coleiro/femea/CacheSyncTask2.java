/*
 * Reconciles each playlist item's cache entry with what the playback service is doing, off the UI
 * thread, and refreshes the list adapter when an entry changes. It clears stale dirty flags,
 * starts auto downloads for queued items, stops non-current entries that are playing or streaming,
 * and stamps the current item as streaming, playing or paused. Without a playback service it only
 * clears dirty flags. The boolean it returns tells onPostExecute whether to call
 * notifyDataSetChanged.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
  /**
   * Assigned by whoever creates the task before it runs; doInBackground dereferences it without a
   * null check.
   */
  Audio163748 player;

  @Override
  protected final Object doInBackground(final Object[] params) {
    boolean cacheChanged = false;
    // With no playlist or no cache service there is nothing to reconcile, so the task returns
    // false and the adapter is left alone.
    if (this.player.playlist != null && this.player.audioCacheService != null) {
      final boolean cacheEnabled = Preferences.isCacheEnabled();
      final boolean autoDownload = Preferences.isAutoDownloadEnabled();

      if (this.player.audioService != null) {
        // If the two playlists differ, currentItem is AudioItem.empty(), so no item matches it and
        // every playing or streaming entry is stopped.
        final boolean samePlaylist =
            this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
        final AudioItem currentItem =
            samePlaylist
                ? this.player.audioService.getCurrentItem()
                : AudioItem.empty();

        final int count = this.player.playlist.size();
        // The cancel check sits in the loop condition, so a cancelled task stops between items
        // rather than finishing the playlist.
        for (int i = 0; i < count && !this.isCancelled(); i++) {
          final AudioItem item = this.player.playlist.getItem(i);
          if (item == null) {
            continue;
          }
          final String uri = item.getUri();
          final boolean isCurrentItem =
              item.isSameAs(currentItem);
          if (this.player.audioCacheService.hasItem(uri)) {
            final CacheItem cacheItem =
                this.player.audioCacheService
                    .getItem(uri);
            // A dirty flag is cleared unless caching is enabled and the item is cached.
            if (cacheItem.isDirty()
                && (!cacheEnabled
                    || !this.player.isCached(uri))) {
              this.player.audioCacheService
                  .setDirty(uri, false);
              cacheChanged = true;
            }
            final CacheState cacheState = cacheItem.getState();
            // With auto download on, a queued cacheable item that is not a live stream is
            // downloaded; this does not set cacheChanged.
            if (autoDownload && cacheState == CacheState.QUEUED) {
              if (item.isCacheable() && !item.getType().isLiveStream()) {
                this.player.audioCacheService
                    .downloadAudio(item.getUri(), false, false);
              }
            } else if (cacheState == CacheState.PLAYING
                || cacheState == CacheState.STREAMING) {
              // Only the item the service is actually on may stay PLAYING or STREAMING; for
              // example, if item 2 is current, a PLAYING entry for item 0 becomes STOPPED.
              if (!samePlaylist || !isCurrentItem) {
                this.player.audioCacheService
                    .setStatus(uri, CacheState.STOPPED);
                cacheChanged = true;
              }
            }
          }
          // This runs even when the item has no cache entry, and it sets cacheChanged whenever the
          // service is playing or paused, so the adapter refreshes on every run during playback.
          if (samePlaylist && isCurrentItem) {
            if (this.player.audioService.isPlaying()) {
              if (this.player.audioService.isStreaming()) {
                this.player.audioCacheService
                    .setStatus(uri, CacheState.STREAMING);
                cacheChanged = true;
              } else {
                this.player.audioCacheService
                    .setStatus(uri, CacheState.PLAYING);
                cacheChanged = true;
              }
            } else if (this.player.audioService.isPaused()) {
              this.player.audioCacheService
                  .setStatus(uri, CacheState.PAUSED);
              cacheChanged = true;
            }
          }
        }
      } else {
        // With no playback service there is no current item, so only dirty flags are reconciled
        // and no status is set.
        final int count = this.player.playlist.size();
        for (int i = 0; i < count && !this.isCancelled(); i++) {
          final AudioItem item = this.player.playlist.getItem(i);
          if (item == null) {
            continue;
          }
          final String uri = item.getUri();
          if (!this.player.audioCacheService.hasItem(uri)) {
            continue;
          }
          if (this.player.audioCacheService
                  .getItem(uri)
                  .isDirty()
              && (!cacheEnabled
                  || !this.player.isCached(uri))) {
            this.player.audioCacheService.setDirty(uri, false);
            cacheChanged = true;
          }
        }
      }
    }
    // The result reaches onPostExecute as an Object, so it is boxed here and unboxed there; it is
    // never null.
    return new Boolean(cacheChanged);
  }

  @Override
  protected final void onPostExecute(final Object _result) {
    final Boolean result = (Boolean) _result;

    // A cancelled task skips the refresh even when entries changed.
    if (this.isCancelled() || !result) {
      return;
    }

    // Sync the UI
    final BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
    // Without an adapter there is no list to refresh.
    if (adapter == null) {
      return;
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  protected final void onCancelled() {}
}
