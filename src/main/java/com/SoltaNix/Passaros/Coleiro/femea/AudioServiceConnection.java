/*
 * Binds the activity to the playback service and keeps its shared state in fields of the activity
 * object passed to the constructor. On connect, it stores the service, then refreshes the seek bar
 * and the paused display. It then reconciles the activity's playlist with the service's, starts
 * any pending auto-play and refreshes cache states. On disconnect, it only drops the connected
 * flag.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the main Audio service. On connect it acquires the
 * AudioService, syncs the playlist with the service, and refreshes the UI.
 */
final class AudioServiceConnection implements ServiceConnection {

    final Audio163750 audio;

    AudioServiceConnection(Audio163750 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, otherwise the cast throws ClassCastException.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceConnected = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.onPausedState();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // An empty or absent service playlist is filled from the activity's; a differing
            // non-empty one is left alone and neither side changes.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setCurrentIndex(Audio163750.getSelectedIndex());
            } else if (this.audio.playlist.hasSameSource(servicePlaylist)) {
                // On a matching source the activity adopts the playlist object the service
                // returned, and the list adapter is pointed at that same object.
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setCurrentIndex(Audio163750.getSelectedIndex());
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // Pending auto-play runs only inside this playlist branch, and the flag is cleared
            // after playback starts.
            if (this.audio.pendingAutoPlay) {
                this.audio.startPendingPlayback();
                this.audio.clearPendingAutoPlay();
            }
        }
        this.audio.refreshCacheStates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceConnected = false;
    }
}
