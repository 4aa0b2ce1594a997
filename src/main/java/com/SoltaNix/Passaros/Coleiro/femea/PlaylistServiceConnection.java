package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, the activity and service agree on one playlist and any waiting auto play starts.
 */
final class PlaylistServiceConnection implements ServiceConnection {
    final Audio163689 activity;

    PlaylistServiceConnection(Audio163689 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        // The binder is assumed to be a ServiceBinder wrapping an AudioService.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.bound = true;

        activity.updateSeekBar();

        // Resume if suspended playback is present
        if(activity.audioService.getState() == PlayerState.Paused)
            Audio163689.showLoadingIndicator(activity);

        // Compare playlist to playlist in service, and replace list if different
        if(activity.playlist != null && activity.audioService != null) {

            // Check that service playlist is ready before overwriting
            final Playlist playlistCur = activity.audioService.getPlaylist();
            // A null or empty service playlist counts as not ready, so the local playlist is not
            // replaced by it.
            final boolean ready = playlistCur != null && playlistCur.size() != 0;

            if(ready) {
                // If differs from this playlist, replace with one from service
                if(activity.playlist.hasSameSource(playlistCur)) {

                    // The service's playlist wins when they differ, and the adapter gets the same
                    // instance.
                    activity.playlist = playlistCur;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.setCurrentIndex(Audio163689.getSelectedIndex());

                    // Give the new playlist to the list adapter
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter != null) adapter.setPlaylist(playlistCur);
                }
            }
            else {
                // Service has no playlist yet, just set this one
                activity.audioService.setPlaylist(activity.playlist);
                // The service has no usable playlist, so the activity's playlist is handed over
                // and loaded.
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentIndex(Audio163689.getSelectedIndex());
            }

            // Refresh status regardless of playlist change

            // Process pending auto play if needed
            if(activity.pendingAutoPlay) {
                // Pending auto play is handled only once a playlist is in place.
                Audio163689.startPendingPlayback(activity);
                Audio163689.clearPendingAutoPlay(activity);
            }
        }

        Audio163689.updatePlaybackState(activity);
    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {

        // Only the flag is cleared; the service reference is kept.
        activity.bound = false;
    }
}
