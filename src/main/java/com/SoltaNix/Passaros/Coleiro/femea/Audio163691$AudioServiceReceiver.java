/*
 * Turns broadcasts from the audio player service into updates of the owning Audio163691 activity's
 * controls: play and pause buttons, seek bar, elapsed time, the blinking progress indicator and
 * the track title. The activity passes itself to the constructor, and the receiver reads and
 * writes the activity's package-visible fields directly, so both share the same view references
 * and service handle. Every action is dropped unless isPlayingPlaylist() reports that the bound
 * service holds the activity's own playlist. After a STATE_CHANGED broadcast the list adapter is
 * told to redraw its rows.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio163691$AudioServiceReceiver
    extends BroadcastReceiver {
  /**
   * Set once in the constructor; every branch of onReceive dereferences it, so it must not be
   * null.
   */
  final Audio163691 activity;

  public Audio163691$AudioServiceReceiver(Audio163691 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(
      Context context,
      Intent intent) {
    // The action picks the branch; the five handled actions are the ones the activity's filter
    // registers, and any other action has no effect.
    String action = intent.getAction();

    // Only react while this activity's playlist is playing:
    if (activity.isPlayingPlaylist()) {
      // STATE_CHANGED carries the new player state as an enum name in the STATE extra.
      if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.STATE_CHANGED".equals(action)) {
        // Change the relevant buttons.
        String stateString = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.STATE");
        intent.getIntExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.PLAYER_TYPE", 0);
        // valueOf needs the extra to be the exact name of a PlayerState constant; a null or
        // unknown name throws instead of reaching the default case.
        switch (PlayerState.valueOf(stateString)) {
          // Paused: Play is shown again and the elapsed time starts blinking; progressIndicator is
          // checked for null before use.
          case Paused:
            activity.updatePlayPauseButtons(false);
            if (activity.progressIndicator != null) {
              activity.progressIndicator.startBlinking();
            }
            break;
          // Playing: the seek bar is refreshed from the service first, then Pause is shown, the
          // blink stops and the elapsed time is forced visible.
          case Playing:
            Audio163691 audioActivity =
              activity;
            // updateSeekBar re-reads duration and position from the service and, while playing,
            // schedules the position updater.
            activity.updateSeekBar();
            activity.updatePlayPauseButtons(true);
            if (activity.progressIndicator != null &&
                activity.timeCurrentView != null) {
              activity.progressIndicator.stopBlinking();
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            break;
          // Preparing: a new track is loading, so the title comes from the service, and the seek
          // bar and elapsed time restart at 0 and 0:00.
          case Preparing:
            // Without a bound service the title is left as it was.
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService
                .getNowPlayingText());
            } else {
              // Can't show track title yet.
            }
            // Pause is shown while preparing, because playback is about to begin.
            activity.updatePlayPauseButtons(true);
            if (activity.progressIndicator != null &&
                activity.timeCurrentView != null) {
              activity.progressIndicator.stopBlinking();
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setTimeCurrent("0:00");
            break;
          // Stopped: onStop clears the activity's seek bar reference, so it is looked up again
          // here before being reset to 0.
          case Stopped:
            if (activity.seekBar == null) {
              activity.seekBar =
                (SeekBar) activity.findViewById(R.id.seekbar);
            } else {
              // Found SeekBar already.
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            } else {
              // Can't find SeekBar.
            }
            activity.setTimeCurrent("0:00");
            activity.updatePlayPauseButtons(false);
            if (activity.progressIndicator != null &&
                activity.timeCurrentView != null) {
              activity.progressIndicator.stopBlinking();
              activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            // The title is cleared unless it is null or shows the no_track string, which is kept
            // as it is.
            if (activity.statusText != null &&
                activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
              activity.setTrackTitle("");
            } else {
              // Leave current status text.
            }
            break;
          default:
            break;
        }
        // Rows redraw after each state change; a missing adapter is skipped.
        BaseAdapter adapter =
          (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        } else {
          // Can't get AudioItems adapter.
        }
      } else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.POSITION_CHANGED".equals(action)) {
        // POSITION_CHANGED: the SEEK_POSITION extra, 0 when absent, goes to both the seek bar and
        // the elapsed time label, but only while a seek bar reference exists.
        if (activity.seekBar != null) {
          int pos = intent.getIntExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(pos);
          activity.setTimeCurrent(TimeFormatter.format(pos));
        } else {
          // No SeekBar to update.
          Audio163691 audioActivity =
            activity;
        }
      } else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        Audio163691 audioActivity =
          activity;
        // NOW_PLAYING_TEXT_CHANGED: a missing or empty text becomes the no_track string.
        String nowPlaying =
          intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.NOW_PLAYING_TEXT");
        if (nowPlaying == null || nowPlaying.length() == 0) {
          nowPlaying = activity.getString(R.string.no_track);
        }
        else if (activity.audioService != null) {
          // A non-empty text sent while the service is Stopped is replaced by an empty title,
          // unless the current title is null or no_track. For example, "Song" with title "Old"
          // shows "", while "Song" with title no_track shows "Song".
          if (activity.audioService.getState() == PlayerState.Stopped) {
            if (activity.statusText != null &&
                activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
              nowPlaying = "";
            } else {
              // Leave current status text.
            }
          }
        }
        activity.setTrackTitle(nowPlaying);
      } else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.TRACK_CHANGED".equals(action)) {
        // Nothing to update.
      } else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.ERROR".equals(action)) {
        // ERROR: the ERROR_MESSAGE extra replaces the track title; without that extra nothing
        // changes.
        String errorMessage = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          // Update status text:
          activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
