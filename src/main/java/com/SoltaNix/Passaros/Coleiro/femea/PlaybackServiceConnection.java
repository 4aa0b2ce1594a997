/*
 * Connects Audio163692 to the playback service once bound. It stores the service, updates the seek
 * bar, reconciles the activity's playlist with the service's playlist and starts any deferred
 * auto-play. It then refreshes the cache states. Disconnect only clears serviceBound.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
	final Audio163692 audio;

	PlaybackServiceConnection(Audio163692 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		this.audio.audioService = (AudioService) binder.getService();
		this.audio.serviceBound = true;
		this.audio.updateSeekBar();
		// A player that is already paused gets the blinking time at once.
		if (this.audio.audioService.getState() == PlayerState.Paused) {
			Audio163692.showLoadingIndicator(this.audio);
		}

		if (this.audio.playlist != null && this.audio.audioService != null) {
			Playlist currentList = this.audio.audioService.getPlaylist();
			// A non-empty service playlist is adopted only if it has the same source, so the
			// activity and the adapter share its instance. A non-empty list from another source is
			// left untouched.
			if ((currentList != null) && (currentList.size() != 0)) {
				if (this.audio.playlist.hasSameSource(currentList)) {
					this.audio.playlist = currentList;
					this.audio.audioService.refreshPlaylist();
					this.audio.audioService.setCurrentIndex(Audio163692.getSelectedIndex());
					PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(currentList);
					}
				}
			} else {

				// An empty or missing service playlist is replaced by the activity's own playlist.
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.refreshPlaylist();
				this.audio.audioService.setCurrentIndex(Audio163692.getSelectedIndex());
			}
			// Deferred playback starts only once the playlist is in place, and the flag is then
			// cleared so it does not repeat.
			if (this.audio.pendingAutoPlay) {
				Audio163692.startPendingPlayback(this.audio);
				Audio163692.clearPendingAutoPlay(this.audio);
			}
		}

		// Runs on every connect, even when the activity has no playlist.
		Audio163692.refreshCacheStates(this.audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.audio.serviceBound = false;
	}
}
