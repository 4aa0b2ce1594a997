/*
 * On connect to the audio service, it stores the service, marks it bound and refreshes the player
 * UI. It then reconciles playlists between activity and service. If the service already holds a
 * non-empty playlist from the same source, the activity adopts that instance. If the service has
 * none or an empty one, it receives the activity's playlist. Pending auto-play starts afterwards,
 * and cache states are refreshed in either case.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

    final Audio163687 activity;

    PlayerServiceConnection(Audio163687 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updatePlayerUi();
        if (activity.audioService.getState() == PlayerState.Paused)
            activity.showLoadingIndicator();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A non-empty service playlist from a different source is left alone, and the
                // activity keeps its own list.
                if (activity.playlist.hasSameSource(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.setCurrentIndex(Audio163687.getSelectedIndex());
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentIndex(Audio163687.getSelectedIndex());
            }
            // Pending playback is started only after the playlist step, and the flag is cleared so
            // it does not fire again.
            if (activity.pendingAutoPlay) {
                activity.startPendingPlayback();
                activity.clearPendingAutoPlay();
            }
        }
        // Runs even when the activity has no playlist, so cache states reflect the newly bound
        // service.
        activity.refreshCacheStates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
