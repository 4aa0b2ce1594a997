/*
 * Reconciles each playlist item's cache record with the cache preferences and with the player's
 * live state on a worker thread, then refreshes the list on the main thread if anything changed.
 * When a player is bound, it also starts queued auto-downloads, resets stale playing marks and
 * marks the current item. When no player is bound, only dirty flags are handled.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {
	/**
	 * Must be set before execute, because doInBackground dereferences it without a check.
	 */
	Audio163691 audio;
	
	// Syncs the cache state of every playlist item with the player; returns whether anything changed.
	@Override
	protected final Boolean doInBackground(Object[] args) {
		boolean dataChanged = false;
		if ((this.audio.playlist != null) && (this.audio.audioCacheService != null)) {
			boolean cacheEnabled = Preferences.isCacheEnabled();
			boolean autoDownload = Preferences.isAutoDownloadEnabled();
			if (this.audio.audioService != null) {
				boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
				// When the player holds another playlist, AudioItem.empty() is used as the current
				// item; the current-item branch below also requires samePlaylist.
				AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
				int size = this.audio.playlist.size();
				// isCancelled is checked on every iteration, so a cancel stops the loop between
				// items.
				for (int i = 0; (i < size) && !this.isCancelled(); ++i) {
					AudioItem item = this.audio.playlist.getItem(i);
					if (item != null) {
						String audioUrl = item.getUri();
						boolean isCurrentItem = item.isSameAs(currentItem);
						if (this.audio.audioCacheService.hasItem(audioUrl)) {
							CacheItem cacheItem = this.audio.audioCacheService.getItem(audioUrl);
							// A dirty flag is cleared unless caching is enabled and the track is
							// cached, in which case it stays dirty.
							if (cacheItem.isDirty() && (!cacheEnabled || !this.audio.isTrackCached(audioUrl))) {
								this.audio.audioCacheService.setDirty(audioUrl, false);
								dataChanged = true;
							}
							CacheState state = cacheItem.getState();
							// A QUEUED item is downloaded only when auto-download is on, and only
							// if it is cacheable and not a live stream.
							if (autoDownload && (state == CacheState.QUEUED)) {
								if (item.isCacheable() && !item.getType().isLiveStream()) {
									this.audio.audioCacheService.downloadAudio(item.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
								if (!samePlaylist || !isCurrentItem) {
									this.audio.audioCacheService.setStatus(audioUrl, CacheState.STOPPED);
									dataChanged = true;
								}
							}
						}
						// This runs even when hasItem was false. A playing player gives STREAMING
						// when isStreaming is true and PLAYING otherwise, a paused one gives
						// PAUSED, and any other state leaves the mark as it is.
						if (samePlaylist && isCurrentItem) {
							if (this.audio.audioService.isPlaying()) {
								if (this.audio.audioService.isStreaming()) {
									this.audio.audioCacheService.setStatus(audioUrl, CacheState.STREAMING);
								} else {
									this.audio.audioCacheService.setStatus(audioUrl, CacheState.PLAYING);
								}
								dataChanged = true;
							} else if (this.audio.audioService.isPaused()) {
								this.audio.audioCacheService.setStatus(audioUrl, CacheState.PAUSED);
								dataChanged = true;
							}
						}
					}
				}
			} else {
				// With no player bound, only dirty flags are reconciled and the cache states stay
				// as they are.
				int size = this.audio.playlist.size();
				for (int i = 0; (i < size) && !this.isCancelled(); ++i) {
					AudioItem item = this.audio.playlist.getItem(i);
					if (item != null) {
						String audioUrl = item.getUri();
						if (this.audio.audioCacheService.hasItem(audioUrl)) {
							CacheItem cacheItem = this.audio.audioCacheService.getItem(audioUrl);
							if (cacheItem.isDirty() && (!cacheEnabled || !this.audio.isTrackCached(audioUrl))) {
								this.audio.audioCacheService.setDirty(audioUrl, false);
								dataChanged = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(dataChanged);
	}
	
	@Override
	protected final void onCancelled() {
	}
	
	@Override
	protected final void onPostExecute(Object o) {
		Boolean result = (Boolean) o;
		// A result that arrives after a cancel is ignored, and so is an unchanged one.
		if (!this.isCancelled() && result) {
			BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
