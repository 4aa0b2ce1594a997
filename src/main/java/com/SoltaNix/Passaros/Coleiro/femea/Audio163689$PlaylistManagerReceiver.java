/*
 * Handles the playlist manager's broadcasts. A loaded or expanded playlist replaces the activity's
 * and takes the stored repeat and shuffle modes. It is then synced with the player service,
 * redrawn and shown with matching mode icons. A failed load falls back to expanding from
 * resources. The loaded branch also saves the playlist and refreshes the seek bar. The expanded
 * branch instead hides the refresh progress, as does an expansion error.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio163689$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio163689 activity;

    public Audio163689$PlaylistManagerReceiver(Audio163689 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean wasPlaying = true;
        String action = intent.getAction();
        Playlist localPlaylist;
        if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163689.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // This is checked against the old playlist, before it is replaced. && binds tighter
            // than ||, so wasPlaying stays true only when the service is bound and its playlist is
            // null or the same as the activity's; an unbound service or a different service
            // playlist clears it.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                wasPlaying = false;
            }
            // The modes come from preferences, so a loaded playlist takes the user's current
            // choices rather than the ones it was saved with.
            RepeatMode localRepeatMode = activity.getRepeatMode();
            PlayOrder localPlayOrder = activity.getPlaylistMode();
            localPlaylist = Audio163689_PlaylistManager
                    .getCurrentPlaylist();
            if (localPlaylist != null) {
                activity.playlist = localPlaylist;
                activity.playlist.setRepeatMode(localRepeatMode);
                activity.playlist.setPlayOrder(localPlayOrder);
                // The current index is fixed up from the service before the list is redrawn, so
                // the highlighted row matches the track the service is on.
                Audio163689.syncServicePlaylist(activity, activity.playlist);
                Audio163689.refreshList(activity,
                        activity.getListView());
                Audio163689.updateModeIndicators(activity);
                activity.savePlaylist();
                // Only reached with a bound service, since wasPlaying is false whenever
                // audioService is null.
                if (wasPlaying) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateSeekBar();
                // A paused service playing this list gets the blinking time display again, as the
                // Paused state broadcast would give it.
                if (activity.audioService != null
                        && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio163689.showLoadingIndicator(activity);
                }
            }
        } else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163689.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A load that found nothing usable rebuilds the playlist by expansion, which is
            // handled by the PLAYLIST_EXPANDED branch below.
            activity.expandPlaylist();
        } else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163689.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                wasPlaying = false;
            }
            RepeatMode localRepeatMode = activity.getRepeatMode();
            PlayOrder localPlayOrder = activity.getPlaylistMode();
            localPlaylist = Audio163689_PlaylistManager
                    .getCurrentPlaylist();
            if (localPlaylist != null) {
                activity.playlist = localPlaylist;
                activity.playlist.setRepeatMode(localRepeatMode);
                activity.playlist.setPlayOrder(localPlayOrder);
                Audio163689.syncServicePlaylist(activity, activity.playlist);
                Audio163689.refreshList(activity,
                        activity.getListView());
                Audio163689.updateModeIndicators(activity);
                if (wasPlaying) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Hidden whether or not a playlist came back.
            activity.hideProgressIndicator();
        } else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163689.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once saved
        } else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163689.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String status = intent
                    .getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.STATUS");
            if (status != null) {
                // The status extra must name a CacheError constant, or valueOf throws. Only
                // ERROR_EXPANDING has an effect: it ends the refresh progress.
                CacheError result = CacheError
                        .valueOf(status);
                switch (result) {
                case ERROR_EXPANDING:
                    activity.hideProgressIndicator();
                    break;
                default:
                    // No-op
                    break;
                }
            }
        }
    }
}
