/*
 * Reacts to playlist manager broadcasts by putting a loaded or expanded playlist into the
 * activity, applying the saved repeat and play order, giving it to the audio service and showing
 * it in the list. A failed load calls expandPlaylist, which builds the list from resources and
 * leads to a later EXPANDED broadcast. The load path also saves the list and restores the seek bar
 * and the paused blink. The expand path and expansion errors hide the progress indicator that
 * expandPlaylist showed.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for broadcasts from {@link Audio163749_PlaylistManager}.
 * Used to show the loaded or expanded playlist and to hide the progress bar.
 */
public class Audio163749$PlaylistManagerReceiver extends BroadcastReceiver
{

	final Audio163749 activity;

	public Audio163749$PlaylistManagerReceiver(Audio163749 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This is computed before activity.playlist is replaced, so it compares against the
			// old list. It is also true when the service has no playlist yet.
			boolean playlistIsInUse = (activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			// Modes come from preferences first, so the user's saved choices win over whatever the
			// loaded playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist loaded = Audio163749_PlaylistManager.getCurrentPlaylist();
			if (loaded != null)
			{
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				// The service keeps its current track index and player state when its list matches
				// the new one.
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				activity.updateModeIndicators();
				activity.savePlaylist();
				// The flag taken before the swap makes a service that had the old list, or none,
				// switch to the new one.
				if (playlistIsInUse)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateSeekBar();
				// A paused service playing this list gets the time display blinking again.
				if (activity.audioService != null && activity.isServicePlayingPlaylist()
					&& activity.audioService.getState() == PlayerState.Paused)
				{
					activity.restorePausedState();
				}
			}
		}
		else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Need to build the playlist from the resources.
			activity.expandPlaylist();
		}
		else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean playlistIsInUse = (activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist loaded = Audio163749_PlaylistManager.getCurrentPlaylist();
			if (loaded != null)
			{
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				activity.updateModeIndicators();
				if (playlistIsInUse)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The indicator is hidden even when no playlist was obtained.
			activity.hideProgressIndicator();
		}
		else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do after saving.
		}
		else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				// valueOf throws if the status does not name a CacheError.
				CacheError cacheError = CacheError.valueOf(status);
				switch (cacheError)
				{
					// Only an expansion error needs action, because only expansion shows the
					// progress indicator.
					case ERROR_EXPANDING:
						// Remove the indeterminate progress.
						activity.hideProgressIndicator();
						break;
					default:
						break;
				}
			}
		}
	}
}
