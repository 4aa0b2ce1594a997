/*
 * Updates the Audio163688 screen it was built with whenever the player service sends a broadcast:
 * the play/pause state, loading indicator, seek bar, elapsed time, track title and list rows.
 * Every broadcast is ignored unless the activity reports that it is playing a playlist. The action
 * string picks the branch. State changes redraw the controls and refresh the list, position
 * changes move the seek bar, now-playing text changes set the title, and errors show their message
 * as the title.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio163688$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; every branch of onReceive reads and writes this activity's
     * views and fields.
     */
    final Audio163688 activity;

    public Audio163688$AudioServiceReceiver(Audio163688 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // While no playlist is playing, every action, errors included, is dropped without touching
        // the screen.
        if (activity.isPlayingPlaylist()) {
            String errorMessage;
            if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.STATE_CHANGED"
                    .equals(action)) {
                String newState = intent
                        .getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.STATE");
                intent.getIntExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException when the STATE extra names no
                // PlayerState constant, and NullPointerException when the extra is absent.
                PlayerState newPlayState = PlayerState
                        .valueOf(newState);
                BaseAdapter adapter;
                switch (newPlayState) {
                // Preparing shows the pause button, stops the time blink and resets the
                // position to 0.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    Audio163688.showPlayPauseState(activity, true);
                    Audio163688.hideLoadingIndicator(activity);
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeCurrent("0:00");
                    break;
                case Stopped:
                    Audio163688.resetSeekBar(activity);
                    Audio163688.showPlayPauseState(activity, false);
                    Audio163688.hideLoadingIndicator(activity);
                    // The title is cleared only when the status text is not already the no-track
                    // message, so that message stays visible after a stop.
                    if (activity.statusText != null
                            && !activity.statusText
                                    .equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.updateSeekBar();
                    Audio163688.showPlayPauseState(activity, true);
                    Audio163688.hideLoadingIndicator(activity);
                    break;
                // Paused passes false to showPlayPauseState and is the only state that shows the
                // loading indicator rather than hiding it.
                case Paused:
                    Audio163688.showPlayPauseState(activity, false);
                    Audio163688.showLoadingIndicator(activity);
                    break;
                default:
                    // No-op
                    break;
                }
                // Runs after every state change, including states the switch ignores, so the list
                // rows redraw with the new playing state.
                adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                if (activity.seekBar != null) {
                    // A missing extra gives 0, and the same value drives both the bar's progress
                    // and the formatted elapsed time.
                    int newPosition = intent.getIntExtra(
                            "com.SoltaNix.Passaros.Coleiro.femea.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(newPosition);
                    activity.setTimeCurrent(Audio163688.formatPosition(newPosition));
                }
            } else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlayingText = intent.getStringExtra(
                        "com.SoltaNix.Passaros.Coleiro.femea.extra.NOW_PLAYING_TEXT");
                // Missing or empty text falls back to the no-track message. Otherwise, if the
                // service is stopped and that message isn't already shown, the title is blanked,
                // as in the Stopped branch.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusText != null
                        && !activity.statusText
                                .equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.TRACK_CHANGED"
                    .equals(action)) {
                // Nothing to do for track changes
            } else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.ERROR"
                    .equals(action)) {
                errorMessage = intent
                        .getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the current title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
