package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles each playlist item's cache flags and play state with the
 * playback service, reporting whether anything changed.
 */
final class CacheSyncTask2 extends AsyncTask {
  Audio163748 player;

  @Override
  protected final Object doInBackground(final Object[] params) {
    boolean cacheChanged = false;
    // With no playlist or no cache service the pass changes nothing and returns false.
    if (this.player.playlist != null && this.player.audioCacheService != null) {
      // Preferences are read once up front so every item is judged by the same settings.
      final boolean pinCacheForPlaylist = Preferences.isCacheEnabled();
      final boolean queueOnWifiOnly = Preferences.isAutoDownloadEnabled();

      if (this.player.audioService != null) {
        // The current item counts only when the service is serving this same playlist; otherwise
        // an empty item is used, matching nothing.
        final boolean isServingPlaylist =
            this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
        final AudioItem currentAudioItem =
            isServingPlaylist
                ? this.player.audioService.getCurrentItem()
                : AudioItem.empty();

        final int nextAudioItemPosition = this.player.playlist.size();
        // The cancel check runs before each item, so a cancelled task stops partway and returns
        // what changed so far.
        for (int i = 0; i < nextAudioItemPosition && !this.isCancelled(); i++) {
          final AudioItem nextAudioItem = this.player.playlist.getItem(i);
          // Null playlist entries are skipped.
          if (nextAudioItem == null) {
            continue;
          }
          final String nextAudioItemHashcode = nextAudioItem.getUri();
          final boolean isCurrentAudioItem =
              nextAudioItem.isSameAs(currentAudioItem);
          if (this.player.audioCacheService.hasItem(nextAudioItemHashcode)) {
            final CacheItem cacheItemInfo =
                this.player.audioCacheService
                    .getItem(nextAudioItemHashcode);
            // A cached item is uncached unless pinning is on and the item is in the playlist.
            if (cacheItemInfo.isDirty()
                && (!pinCacheForPlaylist
                    || !this.player.isCached(nextAudioItemHashcode))) {
              this.player.audioCacheService
                  .setDirty(nextAudioItemHashcode, false);
              cacheChanged = true;
            }
            final CacheState cacheState = cacheItemInfo.getState();
            // With Wi-Fi-only queueing, a queued downloadable item whose source is unavailable is
            // dequeued; this does not set cacheChanged.
            if (queueOnWifiOnly && cacheState == CacheState.QUEUED) {
              if (nextAudioItem.isCacheable() && !nextAudioItem.getType().isLiveStream()) {
                this.player.audioCacheService
                    .downloadAudio(nextAudioItem.getUri(), false, false);
              }
            } else if (cacheState == CacheState.PLAYING
                || cacheState == CacheState.STREAMING) {
              // Items left marked playing or streaming are reset to stopped unless they are the
              // service's current item.
              if (!isServingPlaylist || !isCurrentAudioItem) {
                this.player.audioCacheService
                    .setStatus(nextAudioItemHashcode, CacheState.STOPPED);
                cacheChanged = true;
              }
            }
          }
          // The current item's state is then overwritten from the live service, so it ends marked
          // streaming, playing or paused.
          if (isServingPlaylist && isCurrentAudioItem) {
            if (this.player.audioService.isPlaying()) {
              if (this.player.audioService.isStreaming()) {
                this.player.audioCacheService
                    .setStatus(nextAudioItemHashcode, CacheState.STREAMING);
                cacheChanged = true;
              } else {
                this.player.audioCacheService
                    .setStatus(nextAudioItemHashcode, CacheState.PLAYING);
                cacheChanged = true;
              }
            } else if (this.player.audioService.isPaused()) {
              this.player.audioCacheService
                  .setStatus(nextAudioItemHashcode, CacheState.PAUSED);
              cacheChanged = true;
            }
          }
        }
      } else {
        // Without a playback service only the cache-flag rule applies; play states are left alone.
        final int nextAudioItemPosition = this.player.playlist.size();
        for (int i = 0; i < nextAudioItemPosition && !this.isCancelled(); i++) {
          final AudioItem nextAudioItem = this.player.playlist.getItem(i);
          if (nextAudioItem == null) {
            continue;
          }
          final String nextAudioItemHashcode = nextAudioItem.getUri();
          if (!this.player.audioCacheService.hasItem(nextAudioItemHashcode)) {
            continue;
          }
          if (this.player.audioCacheService
                  .getItem(nextAudioItemHashcode)
                  .isDirty()
              && (!pinCacheForPlaylist
                  || !this.player.isCached(nextAudioItemHashcode))) {
            this.player.audioCacheService.setDirty(nextAudioItemHashcode, false);
            cacheChanged = true;
          }
        }
      }
    } else {
      if (this.player.playlist != null) {
        final AudioCacheService service = this.player.audioCacheService;
      }
    }
    // The boolean travels back as an Object because the task is declared with raw types.
    return new Boolean(cacheChanged);
  }

  @Override
  protected final void onPostExecute(final Object _result) {
    final Boolean result = (Boolean) _result;

    // The list is redrawn only if something changed and the task was not cancelled.
    if (this.isCancelled() || !result) {
      return;
    }

    // Sync the UI
    final BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
    if (adapter == null) {
      return;
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  protected final void onCancelled() {}
}
