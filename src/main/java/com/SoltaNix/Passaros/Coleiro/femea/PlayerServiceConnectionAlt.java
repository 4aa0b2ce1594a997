package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles the audio service bind for Audio163688. On connect it stores the service, marks it bound
 * and updates the seek bar, and shows the paused state when the player is paused. When both a
 * playlist and the service exist, a non-empty service playlist from the same source replaces the
 * activity's. An empty or missing service playlist receives the activity's playlist instead.
 * Pending auto-play then starts and the flag is cleared, and cache states are refreshed last.
 */
final class PlayerServiceConnectionAlt implements ServiceConnection {

    final Audio163688 activity;

    PlayerServiceConnectionAlt(Audio163688 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.audioServiceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused)
            activity.showPausedState();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A non-empty service playlist from another source is left in place, and the
                // activity keeps its own.
                if (activity.playlist.hasSameSource(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.setCurrentIndex(Audio163688.getSelectedIndex());
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentIndex(Audio163688.getSelectedIndex());
            }
            if (activity.pendingAutoPlay) {
                activity.startPendingPlayback();
                activity.clearPendingAutoPlay();
            }
        }
        activity.refreshCacheStates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the audioService reference stays set on the activity.
        activity.audioServiceBound = false;
    }
}
