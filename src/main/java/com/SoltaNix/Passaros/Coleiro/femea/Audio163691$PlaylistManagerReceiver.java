/*
 * Reacts to broadcasts from the playlist manager service. When a playlist has been loaded or
 * expanded, it installs it in the activity, reapplies the stored repeat and play-order choices,
 * passes it to the audio service and refreshes the list and indicators. A NOT_LOADED answer
 * triggers an expansion instead, and the EXPANDED and ERROR_EXPANDING paths hide the refresh
 * spinner. The new playlist is read from the static
 * Audio163691_PlaylistManager.getCurrentPlaylist(), not from the intent.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio163691$PlaylistManagerReceiver
    extends BroadcastReceiver {
  /**
   * Set in the constructor; every branch reads and writes the activity's fields through it.
   */
  final Audio163691 activity;

  public Audio163691$PlaylistManagerReceiver(Audio163691 activity) {
    super();
    this.activity = activity;
  }

  /**
   * Hands the new playlist to the service after moving its current index onto the track the
   * service is playing. Both callers assign activity.playlist = pl just before the call, so the
   * isIdentical test compares the service playlist with pl itself. When the service holds a
   * playlist that is not identical to pl and not the same playlist either, the method returns and
   * the service is left untouched.
   */
  private static void applyToService(Audio163691 activity,
                                     Playlist pl) {
    // Pass the new playlist to the service:
    if (activity.audioService != null &&
        pl != null) {
      // A null service playlist skips the index and state sync, and the new playlist is handed
      // over directly.
      final Playlist servicePlaylist = activity.audioService.getPlaylist();
      if (servicePlaylist != null) {
        if (!servicePlaylist.isIdentical(activity.playlist)) {
          if (!servicePlaylist.isSamePlaylist(pl)) {
            return;
          }
          // If the service playlist's index, for example 3, still names the service's current
          // item, pl gets index 3. If it does not, or the index is -1, the current item is
          // searched in pl, first as an object and then by URI.
          int num = servicePlaylist.getCurrentIndex();
          if (num == -1 ||
              !AudioItem.areSame(servicePlaylist.getItem(num),
                                     activity.audioService.getCurrentItem())) {
            // Find the service's current track in the new playlist:
            AudioItem audioItem = activity.audioService.getCurrentItem();
            if (audioItem != null) {
              num = pl.indexOf(audioItem);
              if (num == -1) {
                num = pl.indexOfUri(audioItem.getUri());
              }
            } else {
              num = -1;
            }
          }
          // pl's current index changes only when isValidIndex accepts num, so a failed lookup
          // leaves it as it was.
          if (pl.isValidIndex(num)) {
            pl.setCurrentIndex(num);
          }
        }
        // Sync the new playlist's state with the AudioService:
        pl.setPlayerState(activity.audioService.getState());
      } else {
        // Service playlist reference is missing.
      }
      // Reached with or without index syncing, including when the service playlist was identical
      // or null. Before this, pl takes the service's player state whenever the service had a
      // playlist.
      activity.audioService.setPlaylist(pl);
      activity.audioService.refreshPlaylist(); // Make sure we can (re)start.
    } else {
      // The service is not running and/or no Playlist.
    }
  }

  @Override
  public void onReceive(final Context context,
                        Intent intent) {
    // Computed before activity.playlist is replaced, so it records whether the service had no
    // playlist or the same playlist as the old one.
    boolean serviceMatchesOld = false;
    String action = intent.getAction();
    if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      if (activity.audioService != null &&
          (activity.audioService.getPlaylist() == null ||
           activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
        serviceMatchesOld = true;
      }
      // Read before the swap and applied to the incoming playlist, so it follows the modes
      // getRepeatMode and getPlaylistMode report from preferences.
      final RepeatMode repeatMode = activity.getRepeatMode();
      final PlayOrder shuffleMode = activity.getPlaylistMode();

      final Playlist pl =
        Audio163691_PlaylistManager.getCurrentPlaylist();
      if (pl != null) {
        // The receiver replaces the activity's playlist reference; the adapter is pointed at it
        // below.
        activity.playlist = pl;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(shuffleMode);

        applyToService(activity, activity.playlist);

        // Update the adapter with the new playlist:
        activity.updateListAdapter(activity.getListView());
        // Update shuffle and repeat indicators:
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());

        // The loaded playlist, now carrying the current modes and service state, is sent back to
        // the manager to be saved.
        activity.savePlaylist();

        // When the service matched the old playlist, it is given the new one again after the list
        // refresh, so it holds the same object the activity shows.
        if (serviceMatchesOld) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist(); // Make sure we can (re)start.
        } else {
          // Service keeps its own playlist.
        }
        activity.updateSeekBar();
        // A paused service holding this playlist restarts the blinking time after the reload.
        if (activity.audioService != null &&
            activity.isPlayingPlaylist() &&
            activity.audioService.getState() == PlayerState.Paused) {
          if (activity.progressIndicator != null) {
            activity.progressIndicator.startBlinking();
          }
        }
      } else {
        // No playlist loaded.
      }
    } else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // Build the playlist instead:
      activity.expandPlaylist();
    } else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      // Same steps as PLAYLIST_LOADED, except that the playlist is not saved here; expandPlaylist
      // already asks the manager to save after expanding.
      if (activity.audioService != null &&
          (activity.audioService.getPlaylist() == null ||
           activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
        serviceMatchesOld = true;
      }
      final RepeatMode repeatMode = activity.getRepeatMode();
      final PlayOrder shuffleMode = activity.getPlaylistMode();

      final Playlist pl =
        Audio163691_PlaylistManager.getCurrentPlaylist();
      if (pl != null) {
        activity.playlist = pl;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(shuffleMode);

        applyToService(activity, activity.playlist);

        // Update the adapter with the new playlist:
        activity.updateListAdapter(activity.getListView());
        // Update shuffle and repeat indicators:
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());

        if (serviceMatchesOld) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist(); // Make sure we can (re)start.
        } else {
          // Service keeps its own playlist.
        }
      } else {
        // No playlist expanded.
      }

      // Hide Spinner:
      activity.hideRefreshProgress();
    } else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // Nothing to do once saved.
    } else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.broadcast.ERROR".equals(action)) {
      // STATUS holds a CacheError name; valueOf throws on an unknown name. Only ERROR_EXPANDING
      // has an effect: it hides the spinner that expandPlaylist showed.
      String statusString = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.STATUS");
      if (statusString != null) {
        final CacheError status =
          CacheError.valueOf(statusString);

        switch (status) {
          case ERROR_EXPANDING:
            activity.hideRefreshProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
