/*
 * Links the player to the playback service once it binds: it stores the service, updates the seek
 * bar, restores a paused state and then reconciles the playlists. A service with no playlist
 * receives the player's playlist. A service holding a same-source playlist has its instance
 * adopted by the player and the adapter. A playlist from another source is left alone on both
 * sides. Cache states are refreshed on every path.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
  final Audio163749 player;

  PlaybackServiceConnection2(final Audio163749 player) {
    this.player = player;
  }

  @Override
  public final void onServiceConnected(
      final ComponentName className, final IBinder service) {
    // The binder must be a ServiceBinder wrapping an AudioService, otherwise the cast throws
    // ClassCastException.
    this.player.audioService =
        (AudioService) ((ServiceBinder) service).getService();
    this.player.serviceConnected = true;
    this.player.updateSeekBar();

    if (this.player.audioService.getState() == PlayerState.Paused) {
      this.player.restorePausedState();
    }

    // Without a player playlist there is nothing to reconcile, but cache states are still
    // refreshed before returning.
    if (this.player.playlist == null || this.player.audioService == null) {
      this.player.refreshCacheStates();
      return;
    }

    // Take over the service's playlist, or hand ours to it when it has none
    final Playlist serviceCurrentPlaylist =
        this.player.audioService.getPlaylist();
    if (serviceCurrentPlaylist == null || serviceCurrentPlaylist.size() == 0) {
      this.player.audioService.setPlaylist(this.player.playlist);
      this.player.audioService.refreshPlaylist();
      this.player.audioService.setCurrentIndex(Audio163749.getSelectedPosition());
    } else {
      final boolean samePlaylist =
          this.player.playlist.hasSameSource(serviceCurrentPlaylist);
      if (samePlaylist) {
        this.player.playlist = serviceCurrentPlaylist;
        this.player.audioService.refreshPlaylist();
        this.player.audioService.setCurrentIndex(Audio163749.getSelectedPosition());

        // Update the adapter
        final PlaylistAdapter adapter =
            (PlaylistAdapter)
                this.player.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(serviceCurrentPlaylist);
        }
      }
    }

    // Pending playback starts only after the playlists are reconciled, so it plays from the list
    // the service now holds; the flag is then cleared so it fires once.
    if (this.player.pendingAutoPlay) {
      this.player.startPendingPlayback();
      this.player.clearPendingAutoPlay();
    }

    this.player.refreshCacheStates();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName className) {
    // Only the flag changes here; audioService keeps its old reference.
    this.player.serviceConnected = false;
  }
}
