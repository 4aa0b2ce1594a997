/*
 * Installs the playlist manager's current playlist into the activity when a load or expansion
 * finishes, and handles the related failure broadcasts. For a loaded or expanded playlist it
 * copies the activity's repeat mode and play order onto it. It then syncs it to the service, fills
 * the list and updates the indicators. It also hands the playlist to the audio service when the
 * autoplay check passes. A not-loaded broadcast asks the activity to expand the playlist, and an
 * ERROR_EXPANDING status hides the refresh progress.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the PlaylistManager service.
 */
public class Audio163753$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Activity whose playlist, service reference and views each branch updates.
	 */
	final Audio163753 activity;

	public Audio163753$PlaylistManagerReceiver(
			final Audio163753 act) {
		super();
		activity = act;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before the activity's playlist is replaced, so it compares against the old
			// one. It is true when the service has no playlist or holds the same one, and false
			// when there is no service.
			boolean autoplay = this.activity.audioService != null
					&& (this.activity.audioService.getPlaylist() == null
							|| this.activity.audioService
									.getPlaylist().isSamePlaylist(this.activity.playlist));
			// The modes are read before the swap and applied to the new playlist, so it keeps the
			// current repeat and shuffle settings.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playlistMode = this.activity.getPlaylistMode();
			Playlist pl = Audio163753_PlaylistManager.getCurrentPlaylist();
			// With no current playlist in the manager, nothing in the activity changes.
			if (pl != null) {
				this.activity.playlist = pl;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playlistMode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.populateList(this.activity
						.getListView());
				this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
				this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
				// Only the loaded path saves the playlist; the expanded path does not.
				this.activity.savePlaylist();
				if (autoplay) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}
				this.activity.initPlayer();
				AudioService service = this.activity
						.audioService;
				if (service != null
						&& this.activity.isPlayingPlaylist()) {
					// Blinking starts only if the service exists, the activity is playing its
					// playlist and the service is Paused.
					if (service.getState() == PlayerState.Paused) {
						if (this.activity.indicatorController != null) {
							this.activity.indicatorController
									.startBlinking();
						}
					}
				}
			}
		} else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			this.activity.expandPlaylist();
		} else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean autoplay = this.activity.audioService != null
					&& (this.activity.audioService.getPlaylist() == null
							|| this.activity.audioService
									.getPlaylist().isSamePlaylist(this.activity.playlist));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playlistMode = this.activity.getPlaylistMode();
			Playlist pl = Audio163753_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				this.activity.playlist = pl;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playlistMode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.populateList(this.activity
						.getListView());
				this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
				this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
				if (autoplay) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}
			}
			// The progress is hidden even when the manager has no current playlist.
			this.activity.hideRefreshProgress();
		} else if (!"com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.broadcast.ERROR"
						.equals(action)) {
			// Only the ERROR action reaches here; PLAYLIST_SAVED and unknown actions are ignored.
			// A null status does nothing, and a name with no CacheError constant makes valueOf
			// throw.
			String statusValue = intent
					.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.STATUS");
			if (statusValue != null) {
				CacheError status = CacheError.valueOf(statusValue);
				// ERROR_EXPANDING is the only status acted on; every other status is ignored.
				switch (status) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
