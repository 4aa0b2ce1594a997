/*
 * Turns broadcasts from the audio service into updates of the activity's track title, play and
 * pause buttons, seek bar and time display, reading and writing the activity's fields directly.
 * Nothing is done unless the activity's playlist is the one the service is playing. A state change
 * picks a UI update for each player state and then redraws the list. Position changes move the
 * seek bar, and now-playing text or error messages become the track title.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * A receiver for broadcasts from {@link AudioService}.
 */
public class Audio163749$AudioServiceReceiver extends BroadcastReceiver
{

	final Audio163749 activity;

	public Audio163749$AudioServiceReceiver(Audio163749 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This also drops every broadcast that arrives before the service is bound or while it
		// holds another playlist, so that list's state never reaches this screen.
		if (activity.isServicePlayingPlaylist())
		{
			if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.STATE_CHANGED".equals(action))
			{
				String playerStateText = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.STATE");
				intent.getIntExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.PLAYER_TYPE", 0);
				// valueOf throws if the extra is absent or does not name a PlayerState.
				PlayerState playerState = PlayerState.valueOf(playerStateText);
				switch (playerState)
				{
					case Preparing:
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayButtons(true);
						activity.stopTimeBlink();
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTimeText("0:00");
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayButtons(false);
						activity.stopTimeBlink();
						// The title is cleared only when it is not already the no-track text, so
						// that message stays after a stop.
						if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateSeekBar(); // sets seek bar's max and enables it
						activity.updatePlayButtons(true);
						activity.stopTimeBlink();
						break;
					case Paused:
						activity.updatePlayButtons(false);
						activity.restorePausedState();
						break;
					default:
						break;
				}

				// This runs after every state, including unhandled ones, so rows can redraw their
				// playing marks.
				BaseAdapter adaptr = (BaseAdapter)activity.getListAdapter();
				if (adaptr != null)
					adaptr.notifyDataSetChanged();
			}
			else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// The position uses the same units as the seek bar's maximum, which
					// updateSeekBar takes from getDuration, so TimeFormatter shows the matching
					// elapsed time.
					int position = intent.getIntExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String serviceText = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.NOW_PLAYING_TEXT");
				// For example, if the service is stopped, the title is "Song A" and "Song B"
				// arrives, the title is blanked. Null or empty text shows the no-track string
				// instead.
				if (serviceText == null || serviceText.length() == 0)
					serviceText = activity.getString(R.string.no_track);
				else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped)
				{
					if (activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						serviceText = "";
					}
				}
				activity.setTrackTitle(serviceText);
			}
			else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do for a track change.
			}
			else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.ERROR".equals(action))
			{
				String msg = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.ERROR_MESSAGE");
				// A null message leaves the current title as it is.
				if (msg != null)
				{
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}
