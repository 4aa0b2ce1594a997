/*
 * Updates the activity's playback controls from audio service broadcasts, but only while the
 * activity reports it is playing its playlist. A state change sets the play/pause buttons, the
 * seek bar, the time text, the blink indicator and the track title, then refreshes the list rows.
 * Position, now-playing text and error broadcasts each update one part of the screen. The receiver
 * keeps no state of its own and writes straight to the activity's fields, including the seek bar
 * it may look up and store.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives broadcasts from the AudioService.
 */
public class Audio163753$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; every branch reads and writes this activity's views and fields.
	 */
	final Audio163753 activity;

	public Audio163753$AudioServiceReceiver(
			final Audio163753 act) {
		super();
		activity = act;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// While this is false every action is dropped, so the screen stops following the service.
		if (activity.isPlayingPlaylist()) {
			if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.STATE_CHANGED"
					.equals(action)) {
				String stateName = intent
						.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.STATE");
				intent.getIntExtra(
						"com.SoltaNix.Passaros.Coleiro.femea.extra.PLAYER_TYPE",
						0);
				// valueOf throws if the state extra is missing or names no PlayerState constant.
				final PlayerState state = PlayerState
						.valueOf(stateName);
				switch (state) {
				case Playing:
					activity.initPlayer();
					activity.updatePlayPauseButtons(true);
					// Playing, Stopped and Preparing all stop blinking and leave the view visible,
					// so the indicator holds steady; only Paused starts it blinking.
					if (activity.indicatorController != null
							&& this.activity.blinkView != null) {
						this.activity.indicatorController
								.stopBlinking();
						this.activity.blinkView
								.setVisibility(View.VISIBLE);
					}
					break;
				case Stopped:
					// The seek bar is found by id only while the field is still null, and the
					// result is stored on the activity for later broadcasts.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.indicatorController != null
							&& this.activity.blinkView != null) {
						this.activity.indicatorController
								.stopBlinking();
						this.activity.blinkView
								.setVisibility(View.VISIBLE);
					}
					// The title is cleared only when a status text exists and differs from the
					// no-track string.
					if (activity.statusText != null
							&& !activity.statusText
									.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					this.activity
							.updatePlayPauseButtons(true);
					if (activity.indicatorController != null
							&& this.activity.blinkView != null) {
						this.activity.indicatorController
								.stopBlinking();
						this.activity.blinkView
								.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.indicatorController != null) {
						activity.indicatorController
								.startBlinking();
					}
					break;
				default:
					break;
				}
				// After every state change the adapter is notified so the list rows redraw for the
				// new state.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// A missing position defaults to 0, which resets both the seek bar and the
					// time text.
					int position = intent
							.getIntExtra(
									"com.SoltaNix.Passaros.Coleiro.femea.extra.SEEK_POSITION",
									0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter
							.format(position));
				}
			} else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String track = intent
						.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows the no-track string. For example, text "Song"
				// arriving while the service is Stopped and the status text is something other
				// than no-track gives an empty title.
				if (track == null || track.length() == 0) {
					track = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService
								.getState() == PlayerState.Stopped) {
					if (activity.statusText != null
							&& !activity.statusText
									.equals(activity.getString(R.string.no_track))) {
						track = "";
					}
				}
				activity.setTrackTitle(track);
			} else if (!"com.SoltaNix.Passaros.Coleiro.femea.broadcast.TRACK_CHANGED"
					.equals(action)
					&& "com.SoltaNix.Passaros.Coleiro.femea.broadcast.ERROR"
							.equals(action)) {
				// Only the ERROR action reaches this point; TRACK_CHANGED and unknown actions do
				// nothing, and a null message leaves the title as it is.
				String errorMessage = intent
						.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
