/*
 * Connects Audio163752 to the player service. On connect, it stores the AudioService, syncs the
 * seek bar and paused UI, reconciles playlists and starts any pending auto-play. It refreshes
 * cache states last, once the playlist is final. On disconnect, only serviceConnected is reset.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB implements ServiceConnection {
    final Audio163752 activity;

    PlayerServiceConnectionB(Audio163752 audio163752) {
        this.activity = audio163752;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceConnected = true;
        // The seek bar is updated before the playlists are reconciled, using the service's state
        // at bind time.
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.onPausedState();
        }
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist receives the activity's list, is refreshed and
            // gets the activity's selected index.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setCurrentIndex(Audio163752.getSelectedIndex());
            } else if (this.activity.playlist.hasSameSource(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setCurrentIndex(Audio163752.getSelectedIndex());
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // Auto-play waits until the playlist is in place, and clearing the flag afterwards
            // prevents a second start.
            if (this.activity.pendingAutoPlay) {
                this.activity.startPendingPlayback();
                this.activity.clearPendingAutoPlay();
            }
        }
        this.activity.refreshCacheStates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is reset; the stale audioService reference stays.
        this.activity.serviceConnected = false;
    }
}
