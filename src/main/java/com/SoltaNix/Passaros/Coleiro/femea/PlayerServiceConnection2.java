/*
 * Runs when the player service binds. It stores the service, refreshes the seek bar, syncs the
 * playlist between activity and service, starts any pending playback and refreshes cache states.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    PlayerServiceConnection2(Audio163747 audio163747) {
        activity = audio163747;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
            IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        // A paused player starts the time label blinking at once.
        if (activity.audioService.getState() == PlayerState.Paused)
            activity.startTimeBlink();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty service takes the activity's playlist. One with the same source is adopted
            // instead, so the activity, service and adapter share one instance. A different
            // playlist is left as it is.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentIndex(Audio163747.getSelectedPosition());
            } else if (activity.playlist.hasSameSource(playlist)) {
                activity.playlist = playlist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentIndex(Audio163747.getSelectedPosition());
                PlaylistAdapter adapter = (PlaylistAdapter) activity
                        .getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            // Pending autoplay starts only after the playlist sync above, and the flag is then
            // cleared so it runs once.
            if (activity.pendingAutoPlay) {
                Audio163747.startPendingPlayback(activity);
                Audio163747.clearPendingAutoPlay(activity);
            }
        }
        Audio163747.refreshCacheStates(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService keeps its last reference.
        activity.serviceBound = false;
    }

	final Audio163747 activity;
}
