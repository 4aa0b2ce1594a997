/*
 * Binds the activity to the audio service and reconciles playlists on connect. It stores the
 * service, marks it bound, initialises the player and mirrors a paused state. If the activity has
 * a playlist, it either adopts the service's playlist when both share a source, or hands its own
 * playlist to a service whose playlist is null or empty. A pending auto-play starts after that,
 * and the playback views refresh last. Disconnecting only clears the bound flag.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection
{

    PlayerServiceConnection4(Audio163753 audio163753)
    {
        activity = audio163753;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
        activity.initPlayer();
        if (activity.audioService.getState() == PlayerState.Paused)
            activity.onPausedState();
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                // A non-empty service playlist from another source is kept as it is: the
                // activity's list is neither pushed to the service nor replaced.
                if (activity.playlist.hasSameSource(playlist))
                {
                    activity.playlist = playlist;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.setCurrentIndex(Audio163753.getSelectedIndex());
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentIndex(Audio163753.getSelectedIndex());
            }
            if (activity.pendingAutoPlay)
            {
                activity.startPendingPlayback();
                activity.clearPendingAutoPlay();
            }
        }
        activity.refreshPlaybackViews();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceBound = false;
    }

    final Audio163753 activity;
}
