package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Displays a {@code ListView} with the tracks available in the playlist. When
 * one is selected, its playback is started by the audio service.
 */
public class Audio163749 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Track whose info is being fetched for the progress dialog (id 3); saved across recreation so
	 * the fetch can resume.
	 */
	AudioItem itemBeingFetched;
	/**
	 * Holds the running track info fetch for dialog 3; onDestroy cancels it, and showMetadata or a
	 * failed asset open clears it.
	 */
	AsyncTask infoLoadTask;
	/**
	 * Last live-stream URI compared by differsFromLastHtml; when a new URI equals it, no fetch is
	 * started and an empty result is shown instead.
	 */
	volatile String lastBadHtml;

	/**
	 * Decides whether onRestart reloads and onStop saves the playlist; it is saved across
	 * recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * Set by other code to start the first track once the list is populated; populateList clears
	 * it after one check.
	 */
	boolean pendingAutoPlay;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared on every pause.
	 */
	private boolean retainingConfig;
	/**
	 * Set in onSaveInstanceState or onRestoreInstanceState, and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to get playlist indexes; the context menu and the list click both
	 * rely on this same offset.
	 */
	private int listOffset;
	/**
	 * Null until the options menu is created, and also when the playlist is not expandable.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Whether the options menu keeps the refresh item; it is set to true only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the progress indicator was requested before refreshMenuItem existed;
	 * onCreateOptionsMenu shows it once the item is found.
	 */
	private boolean progressPending;

	/**
	 * The content view of dialog 2, inflated in onCreateDialog; it is null until that dialog has
	 * been created.
	 */
	private View trackInfoView;
	/**
	 * Restored from the saved state; while it is true, onCreate loads a saved playlist of any age
	 * and dialog 2 gets filled.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The last text passed to setTrackTitle; a stop compares it with the "no track" text.
	 */
	String statusText;

	/**
	 * May be null until the manager broadcasts a loaded or expanded list.
	 */
	Playlist playlist;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Audio163749$AudioServiceReceiver audioServiceReceiver;
	private Audio163749$SetRingtoneReceiver ringtoneReceiver;
	private Audio163749$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Replaced on every refreshCacheStates call and cancelled in onStop.
	 */
	private CacheRefreshTask4 cacheSyncTask;
	/**
	 * onStop unbinds cacheConnection only while this is true.
	 */
	boolean serviceBound;

	/**
	 * The theme chosen by the user.
	 */
	int theme = -1;

	/**
	 * The type of player chosen by the user.
	 * @see PlayerType
	 */
	private PlayerType playerType = PlayerType.STREAM;

	AsyncTask loadTask;
	/**
	 * Reference to the single object to use for showing toast messages,
	 * instead of creating a new one for each message.
	 */
	private Toast toast = null;
	/**
	 * Indicates whether {@link #audioService} is bound to the service.
	 */
	boolean serviceConnected = false;

	/**
	 * Flag used to avoid binding more than once in {@link #onStart}.
	 */
	private boolean bindRequested = false;
	/**
	 * Indicates whether audios can be assigned to the ringtone.
	 */
	private boolean ringtoneEnabled = true;
	/**
	 * Indicates whether audios can be assigned to the notification sound.
	 */
	private boolean notificationEnabled = true;
	/**
	 * Indicates whether audios can be assigned to the alarm sound.
	 */
	private boolean alarmEnabled = true;
	/**
	 * Indicates whether audios can be individually shared.
	 */
	private boolean shareEnabled = true;
	/**
	 * Indicates whether the share action is shown.
	 */
	private boolean shareActionEnabled = true;

	/**
	 * Indicates whether a track is loading.
	 */
	boolean loading = false;
	TextView currentTimeView;
	/**
	 * Looked up lazily; onStop sets it to null, so the next lookup uses the current layout.
	 */
	SeekBar seekBar;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Handler to run code on the application's main thread.
	 */
	private final Handler handler = new Handler();
	/** Used to detect device rotation. */
	private int displayRotation = -1; // no rotation (or not applicable)

	/**
	 * One connection object is used for both bindService and unbindService, so it must not be
	 * replaced while bound.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);

	/**
	 * Bound in onStart and unbound in onStop only when serviceBound is set.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

	/**
	 * Reference to the {@code ProgressHelper} used to show when
	 * audio is preparing or paused.
	 */
	ProgressHelper progressSpinner = new ProgressHelper(new PlayIndicatorBlinker(this));
	/** Runnable used to periodically update the progress bar and time. */
	Runnable seekUpdater = new SecondPlaybackProgressTicker(this);

	/**
	 * Helper that decides whether the action bar shows the home button.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	private static boolean debugFlag = true;

	/**
	 * Returns a "listening to" label for the track identified by
	 * {@code item}.
	 * If there are artist, album, or year info, they are included after
	 * the title; for remote items the URI is appended.
	 * @param item the audio item
	 * @return label for audio
	 */
	private String trackLabel(final AudioItem item)
	{
		// Stays empty for a null item, and the result is then empty too.
		String name = "";
		if (item != null)
		{
			// A null or empty title falls through to the else branch, which uses the URI instead.
			name = item.getTitle();
			// With a title, the URI is appended after the brackets, e.g. "Song (Band, 1999)"
			// followed by a space and the URI.
			if (name != null && name.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null &&
					artist.length() > 0);
				boolean hasAlbum = (album != null &&
					album.length() > 0);
				boolean hasYear = (year != null &&
					year.length() > 0);
				if (hasArtist || hasAlbum || hasYear)
				{
					// Builds "Title (Artist, Album, Year)", leaving out missing parts, e.g. "Song
					// (Band, 1999)" when there is no album.
					name += " (";
					if (hasArtist)
					{
						name += artist;
						if (hasAlbum)
							name += ", " + album;
						if (hasYear)
							name += ", " + year;
					}
					else if (hasAlbum)
					{
						name += album;
						if (hasYear)
							name += ", " + year;
					}
					else if (hasYear)
						name += year;
					name += ")";
				}
				if (item.hasUri())
				{
					if (name.length() > 0)
						name += " ";
					name += item.getUri();
				}
			}
			else
			{
				// With no title, the URI is the whole label; a null or empty URI gives an empty
				// name.
				name = item.getUri();
				if (name != null && name.length() > 0)
					name = item.getUri();
				else
					name = "";
			}
		}
		// An empty name is returned as is, so callers can detect the missing label and fall back
		// to the app title.
		return (name.length() == 0) ? name : getString(R.string.listening_to, name);
	}

	/**
	 * Assigns a track to the user-selected ringtone type
	 * in response to the user's context menu action.
	 * The work is done by {@link SetRingtoneService}.
	 * @param which the index of the {@link Playlist} item for which
	 * the ListView presents a context menu
	 * @param ringtoneType the type of sound that the audio can be set as
	 */
	private void setRingtone(int which, int ringtoneType)
	{
		// Setting a sound requires mounted external storage; otherwise a toast names the type that
		// could not be set.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				final AudioItem item;
				// An out-of-range index gives a null item, which leads to the "could not get
				// selected item" toast.
				if (playlist.isValidIndex(which))
					item = playlist.getItem(which);
				else
					item = null;
				if (item != null)
				{
					// Stays false when a toast has already said why the sound cannot be set.
					boolean canSet = false;
					// Live streams have no fixed file, so they are refused before the service is
					// started.
					if (item.getType().isLiveStream())
					{
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else if (!isNotGsmPhone() &&
						ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						// Reached only when the phone type is PHONE_TYPE_NONE; notification and
						// alarm sounds are still allowed on such a device.
						Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					}
					else
						canSet = true;
					if (canSet)
					{
						final Intent setIntent = new Intent(this, SetRingtoneService.class);
						// The item, the playlist folder and the type travel as extras;
						// SetRingtoneService reports back through the receiver registered in
						// onStart.
						setIntent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.AUDIO_ITEM", item);
						setIntent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
						setIntent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setIntent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			}
			else
				Toast.makeText(this, R.string.error_no_playlist,	Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage,	getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts {@link Audio163749_PlaylistManager}
	 * in order to load the playlist, if available.
	 * @param maxAgeMillis the maximum age of the file to allow
	 * reading it, expressed in milliseconds.
	 */
	private void loadPlaylist(final long maxAgeMillis)
	{
		// The outcome is handled by PlaylistManagerReceiver, where PLAYLIST_NOT_LOADED falls back
		// to expandPlaylist.
		final Intent load = new Intent("com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.action.LOAD",
			null, this, Audio163749_PlaylistManager.class);
		load.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME", "Audio163749_playlist.json");
		// 86400000 ms is 24 hours; onCreate passes 0 when recreating with track info, so any age
		// of saved file is read.
		load.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(load);
	}

	/**
	 * Fills the given list view with the playlist and restores its
	 * scroll position.
	 * @param listView the ListView to set
	 */
	void populateList(final ListView listView)
	{
		if (listView != null)
		{
			// The adapter is created once and afterwards only given the new playlist, so the list
			// keeps its adapter across reloads.
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_audio163749));
			else
			{
				// The cast assumes that this list's adapter is the PlaylistAdapter set in the
				// branch above.
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				// Scroll position saved by savePlaylistPosition; defaults to the top when nothing
				// is saved.
				int position = prefs.getInt("listIndex", 0);
				int y = prefs.getInt("listTop", 0);
				final ListView list = getListView();
				list.setSelectionFromTop(position, y);
			}
			if (pendingAutoPlay && playlist != null && audioService != null)
			{
				boolean serviceHasPlaylist =
					playlist.isSamePlaylist(audioService.getPlaylist());
				// Auto-play starts only when the service is stopped, or idle while holding a
				// different playlist, so a track it is already playing is never interrupted.
				if (audioService.isStopped() || (audioService.isPaused() && !serviceHasPlaylist))
					// Start playing from the first track.
					playTrackAt(0);
				pendingAutoPlay = false;
			}
		}
	}

	/**
	 * Stores the track info of the given item and stream result
	 * into the fields shown by the track info dialog.
	 */
	void fillTrackInfo(final AudioItem item, final PlaybackResult result)
	{
		// An empty result, such as a live-stream URI that was not fetched, leaves the listener
		// statistics blank.
		if (result != null && result != PlaybackResult.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			// The stream's current song is placed two line breaks below the item's title.
			if (result.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// Reports online when the stream status is non-zero; the listener counts and the
			// bitrate follow, one per line.
			trackInfoShoutcast = new StringBuilder()
				.append(result.getStreamStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(result.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(result.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(result.getBitrate())))
				.toString();
		}
		else
		{
			// item is dereferenced in both branches, so a null item throws.
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so dialog 2 hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// A null or empty description also hides its row in dialog 2.
		trackInfoDescription = item.getDescription();
	}

	// The row last chosen for playing, which a stopped player service takes as its current track.
	private static int selectedPosition = -1;

	// Whether the next blink shows the current time (true) or hides it.
	boolean blinkVisible;

	/**
	 * The value is static, so it outlives this activity instance and is shared by every instance.
	 */
	static int getSelectedPosition()
	{
		return selectedPosition;
	}

	/**
	 * Plays the first track when the service connects after a refresh asked for it, unless the
	 * service is busy with this playlist.
	 */
	void startPendingPlayback()
	{
		// Both audioService and playlist must be non-null here; neither is checked.
		if (audioService.isStopped() || (audioService.isPaused()
				&& !playlist.isSamePlaylist(audioService.getPlaylist())))
			playTrackAt(0);
	}

	void clearPendingAutoPlay()
	{
		pendingAutoPlay = false;
	}

	/**
	 * Runs on every connection to the player service: restarts the task that brings the cache
	 * entries of the playlist up to date.
	 */
	void refreshCacheStates()
	{
		// A running task is cancelled before it is replaced, so onStop only has to cancel the
		// newest one.
		if (cacheSyncTask != null)
			cacheSyncTask.cancel(true);
		cacheSyncTask = new CacheRefreshTask4();
		cacheSyncTask.owner = this;
		cacheSyncTask.execute();
	}

	void releaseCacheState()
	{
		// While this is null, isCached returns false and the context menu sends cache requests as
		// intents.
		audioCacheService = null;
	}

	void clearTrackInfoTask()
	{
		infoLoadTask = null;
	}

	void clearPendingItem()
	{
		itemBeingFetched = null;
	}

	// A newly filled track info dialog starts at its top.
	void resetInfoScrollY()
	{
		trackInfoScrollY = 0;
	}

	// Nothing more is needed once the track info is shown.
	void onTrackInfoShown(final String uri)
	{
	}

	/**
	 * Ends fetching track info and posts the result to the main thread.
	 */
	void showMetadata(final AudioItem item, final PlaybackResult result)
	{
		// The fetch is marked finished before posting, so a later prepare of dialog 3 can start a
		// new one.
		infoLoadTask = null;
		itemBeingFetched = null;
		// Posting moves the dialog update to the main thread, whichever thread calls this method.
		if (handler != null)
			handler.post(new TrackLoadedRunnable(this, item, result));
	}

	/**
	 * Sets or clears shuffle mode.
	 * If shuffle mode is being enabled, shuffles the activity's playlist,
	 * and the service's playlist unless it has the same items.
	 * The mode is saved in the preferences.
	 * @param playOrder the new play order
	 * @param optMsg optional message to show in a toast
	 */
	private void setPlaylistMode(PlayOrder playOrder, final String optMsg)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist serviceList = (audioService != null) ?
			audioService.getPlaylist() :
			null;
		if (serviceList != null)
		{
			serviceList.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
			{
				// With no activity playlist the two are treated as identical and the service list
				// is left in its order.
				boolean listsIdentical = (playlist != null) ?
					serviceList.hasSameOrder(playlist) :
					true;
				// The service list is shuffled only when it differs from the activity's list,
				// which has already been shuffled.
				if (!listsIdentical)
					serviceList.shuffle();
			}
		}
		updateShuffleIcon(playOrder);
		SharedPreferences prefs = getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.AudioActivity",
			Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				// The mode is stored by enum name and read back with valueOf, so renaming a
				// constant makes saved values throw.
				edit.putString("PLAYLIST_MODE", playOrder.name());
				// A synchronous commit, so getPlaylistMode and getRepeatMode read the new value
				// straight away.
				edit.commit();
			}
		}
		if (optMsg != null && optMsg.length() > 0)
			showToast(optMsg);
	}

	/**
	 * Updates the shuffle indicator depending on whether the
	 * user enabled shuffle.
	 * @param playOrder the new shuffle/sequential mode
	 */
	private void updateShuffleIcon(PlayOrder playOrder)
	{
		ImageView img = (ImageView)findViewById(R.id.indicator_shuffle);
		if (img != null)
		{
			switch (playOrder)
			{
				case SEQUENTIAL:
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					// Set the off icon in this unlikely case
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	private void updateRepeatIcon(RepeatMode repeatMode)
	{
		ImageView img = (ImageView)findViewById(R.id.indicator_repeat);
		if (img != null)
		{
			switch (repeatMode)
			{
				case OFF:
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					// Set the OFF icon in this unlikely case
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, final String optMsg)
	{
		// Unlike the play order, the repeat mode is set on the service itself rather than on its
		// playlist.
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		updateRepeatIcon(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.AudioActivity",
			Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				// Stored by enum name, which getRepeatMode reads back with valueOf.
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}

		if (optMsg != null && optMsg.length() > 0)
			showToast(optMsg);
	}

	/**
	 * Updates the play and pause buttons to show the appropriate state,
	 * assuming that the player is playing the main playlist.
	 * @param playing true if the player is playing, or about to play;
	 * false if it is paused or stopped
	 */
	void updatePlayButtons(final boolean playing)
	{
		// Buttons show "playing" only when the service is playing this activity's playlist, not
		// some other playlist.
		final boolean isPlaying = playing && isServicePlayingPlaylist();
		// The buttons are cached after the first lookup; onStop does not clear them.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			// Exactly one of play and pause is visible at any time.
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns whether the cached file of the given URI exists.
	 * @param uri the URI of the audio
	 * @return true if the cache service is available and the file exists
	 */
	boolean isCached(final String uri)
	{
		// True only with a bound cache service, a non-empty URI and an existing file at that
		// service's path.
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Determines whether the given text differs from {@link #lastBadHtml}.
	 * @param newText the text to compare
	 * @return true if the newText is not null and is different;
	 * false if newText is null or newText is the same.
	 */
	boolean differsFromLastHtml(final String newText)
	{
		// lastBadHtml may be null; any non-null text then counts as different.
		return (newText != null && !newText.equals(lastBadHtml));
	}

	/**
	 * Starts {@link #audioService}
	 * to play the track at a certain position on the playlist.
	 * @param which the index of the {@link Playlist} item to play.
	 */
	void playTrackAt(final int which)
	{
		// This is recorded even when nothing is started below, for example when there is no
		// service.
		selectedPosition = which;
		if (playlist != null)
			playlist.setCurrentIndex(which);
		// The item comes from the adapter, so 'which' must be a valid adapter position here.
		AudioItem item = ((AudioItem)getListAdapter().getItem(which));
		if (item != null && audioService != null)
		{
			// The service gets this playlist first, so TRACK_INDEX refers to an index in it.
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			// Starting by choice of track discards any remembered position, so the track plays
			// from the beginning.
			audioService.setAutoPlay(false);
			final Intent dataForward = new Intent(
				audioService.getPlayAction(),
				null,
				this, audioService.getClass());
			// The same index is used in the playlist, the adapter and the service.
			dataForward.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.TRACK_INDEX", which);
			startService(dataForward);
			// Cleared so updateSeekBar refetches the title view and sets the new track's title.
			trackTitleView = null;
			// When not bound yet, binding is requested and the seek bar is updated once the
			// connection reports.
			if (!serviceConnected)
			{
				bindRequested = true;
				bindService(dataForward, audioConnection, BIND_AUTO_CREATE);
			}
			else
				updateSeekBar();
		}
	}

	/**
	 * Shows a message in a reused Toast.
	 * @param s the text to show
	 */
	private void showToast(final String s)
	{
		if (s != null && s.length() > 0)
		{
			if (toast == null)
			{
				// A single Toast is reused so a new message replaces the shown one instead of
				// queueing.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(s);
				toast.show();
			}
		}
	}

	/**
	 * Returns the localized name of the specified ringtone type.
	 * @param ringtoneType the &quot;type of sound&quot; to retrieve a name for,
	 * one of the {@code TYPE_} fields defined in RingtoneManager
	 * @return the localized name for that type
	 * @exception IllegalArgumentException - Invalid type
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		final String name;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			default:
				// Only the three RingtoneManager types are accepted; any other value throws.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	private void setTotalTime(final String totalTime)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
		{
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Updates the current time display.
	 * @param formattedCurrent a formatted time value
	 */
	final void setCurrentTimeText(final String formattedCurrent)
	{
		// Looked up once; unlike seekBar, this view is not cleared in onStop.
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
		{
			currentTimeView.setText(formattedCurrent);
		}
	}

	/**
	 * Begins expanding the playlist from the track resource arrays,
	 * in order to update it.
	 * Also shows an indeterminate progress bar.
	 */
	final void expandPlaylist()
	{
		Intent load = new Intent("com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Audio163749_PlaylistManager.class);
		// When the build returns null, a toast is shown and the current list is shown unchanged.
		Playlist expanding = (new PlaylistExpander(this)).setName("Audio163749/playlist_635155_341420_163749")
			.setExpansion(PlaylistExpansion.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
			.setActivityClassName(getClass().getName()).build();
		if (expanding != null)
		{
			// The playlist goes to the manager through a static field, while the resource array
			// IDs travel as extras.
			Audio163749_PlaylistManager.setCurrentPlaylist(expanding);
			load.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILES_RES_ID", R.array.Audio163749_track_files);
			load.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio163749_track_titles);
			load.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio163749_track_descriptions);
			load.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio163749_track_types);
			load.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME", "Audio163749_playlist.json");
			// The expanded list is saved to the same JSON file that loadPlaylist reads.
			load.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(load);
			// The indicator stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
			this.showProgressIndicator();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			// Now populate list as if not changed, so at least we can see something
			populateList(getListView());
		}
	}

	final void setTrackTitle(final String title)
	{
		// Kept so the title can be shown again after the activity is recreated.
		this.statusText = title;
		// The view is cached; onStop and playTrackAt clear it, so the next call looks it up again.
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.AudioActivity",
			Context.MODE_PRIVATE);
		if (prefs != null)
		{
			String name = prefs.getString("REPEAT_MODE",
				RepeatMode.OFF.name());
			// valueOf throws on a stored name that is not a RepeatMode constant.
			repeatMode = RepeatMode.valueOf(name);
		}
		// Reached only when no preferences object is returned; the saved preference otherwise
		// comes first.
		if (repeatMode == null)
		{
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF; // fall back to default
		}
		return repeatMode;
	}

	final PlayOrder getPlaylistMode()
	{
		PlayOrder playOrder;
		playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.AudioActivity",
			Context.MODE_PRIVATE);
		if (prefs != null)
		{
			String name = prefs.getString("PLAYLIST_MODE",
				PlayOrder.SEQUENTIAL.name());
			// valueOf throws on a stored name that is not a PlayOrder constant.
			playOrder = PlayOrder.valueOf(name);
		}
		// Reached only when no preferences object is returned, as in getRepeatMode.
		if (playOrder == null)
		{
			if (playlist != null)
				playOrder = playlist.getPlayOrder();
			else if (audioService != null)
				playOrder = audioService.getPlayOrder();
			else
				playOrder = PlayOrder.SEQUENTIAL; // fall back to default
		}
		return playOrder;
	}

	/**
	 * Saves the list position, and the playlist's state and current track,
	 * in the activity's preferences.
	 */
	private void savePlaylistPosition()
	{
		// Stores the first visible row and its pixel offset, e.g. row 5 scrolled up by 30 px gives
		// 5 and -30.
		int position = getListView().getFirstVisiblePosition();
		View anchor = getListView().getChildAt(0);
		// anchor may be null if playlist is empty
		int y = (anchor == null) ? 0 : anchor.getTop();
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putInt("listIndex", position);
				edit.putInt("listTop", y);
				if (playlist != null)
				{
					// playerState and currentTrack are written here, but populateList reads back
					// only listIndex and listTop.
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit(); // synchronous write
			}
		}
	}

	/**
	 * Returns whether the service is playing the main playlist,
	 * as opposed to either not running, or having a different playlist.
	 * @return true if the Activity's {@code playlist} is the same as the
	 * service's
	 */
	final boolean isServicePlayingPlaylist()
	{
		// Compares playlists, not playback state, so a paused or stopped service holding the same
		// list also counts.
		return (audioService != null && playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private boolean isNotGsmPhone()
	{
		TelephonyManager telephony = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns true for any phone type other than PHONE_TYPE_NONE, and also when there is no
		// telephony service.
		if (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			return true;
		return false;
	}

	private Intent createShareIntent()
	{
		String name = "";
		// A prepared service's now-playing text comes first; the "no track" placeholder is not
		// shared as a track name.
		if (audioService != null && audioService.isPrepared())
		{
			String serviceText = audioService.getNowPlayingText();
			if (serviceText != null && serviceText.length() > 0 &&
				!serviceText.equals(getString(R.string.no_track)))
			{
				name = getString(R.string.listening_to, serviceText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasUri())
			{
				// The URI is appended even when the now-playing text was skipped, in which case it
				// is the whole text.
				if (name.length() > 0)
					name += " ";
				name += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			String trackTitle = trackLabel(playlist.getCurrentItem());
			name = trackTitle;
		}
		// Falls back to sharing the app's name when no track text is available.
		if (name.length() == 0)
		{
			// Reached when there is neither a prepared service nor a current track that has a
			// label.
			name = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.theme));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, name);
		return shareIntent;
	}

	/**
	 * Shows an indeterminate-progress item in the Actionbar,
	 * or remembers to show it once {@link #refreshMenuItem} is available.
	 */
	private void showProgressIndicator()
	{
		if (refreshMenuItem != null)
		{
			// The action view replaces the refresh icon with a spinner until hideProgressIndicator
			// removes it.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
			progressPending = true;
	}

	/**
	 * Stops the blinking of the time display and makes it visible.
	 */
	void stopTimeBlink()
	{
		// Does nothing until currentTimeView has been looked up, e.g. through setCurrentTimeText.
		if (progressSpinner != null && currentTimeView != null)
		{
			progressSpinner.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resets the seek bar and the current time display.
	 */
	void resetSeekBar()
	{
		// Looks the bar up again after onStop has cleared it.
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	final void hideProgressIndicator()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		// Cleared even when there is no menu item, so a pending request is dropped as well.
		progressPending = false;
	}

	/**
	 * Updates the UI version of the seek bar.
	 */
	final void updateSeekBar()
	{
		// Looked up again every call because onStop clears the seekBar field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// Only this activity's playlist enables the bar; while the service plays another
			// playlist it stays disabled.
			if (audioService != null && isServicePlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.isPrepared())
				{
					// Max comes from the duration and progress from the position, so both use the
					// service's units.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int serviceProgress = audioService.getPosition();
					// -1 from the service means no position; the bar and the time are then shown
					// as 0:00.
					if (serviceProgress != -1)
					{
						seekBar.setProgress(serviceProgress);
						setCurrentTimeText(TimeFormatter.format(serviceProgress));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTime(TimeFormatter.format(duration));
					else
						setTotalTime("0:00");
					// Schedules seekUpdater after one second, and only while playing.
					if (audioService.isPlaying())
						seekBar.postDelayed(seekUpdater, 1000);
				}
				else
				{
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
				// The buttons follow the service's actual playing state, not the broadcast that
				// led to this call.
				updatePlayButtons(audioService.isPlaying());
			}
			else
				seekBar.setEnabled(false);
		}
	}

	/**
	 * Requests a background service to save the current playlist to a file.
	 */
	final void savePlaylist()
	{
		Intent save = new Intent("com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.action.SAVE",
			null, this, Audio163749_PlaylistManager.class);
		save.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME", "Audio163749_playlist.json");
		// The manager takes the playlist from its static field, so the field must be set before
		// the service starts.
		Audio163749_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track and state where the playlists match.
	 * @param loaded the newly loaded playlist
	 */
	void syncServicePlaylist(final Playlist loaded)
	{
		if (audioService != null && loaded != null)
		{
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null)
			{
				// When the service holds a different playlist, the loaded one is used only if it
				// is the same list; otherwise the service is left alone.
				if (!serviceList.isIdentical(playlist))
				{
					if (!serviceList.isSamePlaylist(loaded))
						return;
					int trackIndex = serviceList.getCurrentIndex();
					// The service's current item is looked up in the loaded list, first by item
					// and then by URI, when the stored index is missing or does not match it.
					if (trackIndex == -1 ||
						!AudioItem.areSame(
							serviceList.getItem(trackIndex), audioService.getCurrentItem()))
					{
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null)
						{
							trackIndex = loaded.indexOf(serviceItem);
							if (trackIndex == -1)
								trackIndex = loaded.indexOfUri(serviceItem.getUri());
						}
						else
							trackIndex = -1;
					}
					// An index of -1 or outside the list leaves the loaded list's current track
					// unchanged.
					if (loaded.isValidIndex(trackIndex))
						loaded.setCurrentIndex(trackIndex);
				}
				// Whenever the service held a playlist, its state is copied onto the loaded list.
				loaded.setPlayerState(audioService.getState());
			}
			// A service without a playlist gets the loaded list unchanged.
			audioService.setPlaylist(loaded);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Updates the shuffle and repeat indicators from the saved modes.
	 */
	void updateModeIndicators()
	{
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Starts the blinking of the time display.
	 */
	void restorePausedState()
	{
		if (progressSpinner != null)
			progressSpinner.startBlinking();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
		Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// PlayerLifecycle sees the press before the superclass finishes the activity.
		PlayerLifecycle.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Listens for clicks to the media control buttons.
	 */
	@Override // View.OnClickListener
	public void onClick(View view)
	{
		if (view != null)
		{
			switch (view.getId())
			{
				case R.id.play:
					if (audioService != null)
					{
						// Play hands this playlist to the service, so pressing it switches the
						// service away from any other list.
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
						Intent dataForward = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
						// Plays the activity's current track, or index 0 when there is no
						// playlist.
						dataForward.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
						// Sends the same PLAYER_TYPE value as the bind intent in onStart.
						dataForward.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.PLAYER_TYPE",
							0);
						startService(dataForward);
					}
					break;
				// Pause and stop act on whatever the service is playing, even another playlist.
				case R.id.pause:
					if (audioService != null)
					{
						startService(new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass()));
					}
					break;
				case R.id.stop:
					if (audioService != null)
					{
						startService(new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass()));
					}
					break;
				case R.id.prev:
					// Without the service on this playlist, prev and next only move the list's own
					// current track and refresh the rows.
					if (isServicePlayingPlaylist())
					{
						startService(new Intent(
							audioService.getPrevAction(), null, this,
							audioService.getClass()));
					}
					else if (playlist != null)
					{
						playlist.previous();
						BaseAdapter adaptr = (BaseAdapter)getListAdapter();
						if (adaptr != null)
							adaptr.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isServicePlayingPlaylist())
					{
						startService(new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass()));
					}
					else if (playlist != null)
					{
						playlist.next(TrackAdvanceReason.MANUAL);
						BaseAdapter adaptr = (BaseAdapter)getListAdapter();
						if (adaptr != null)
							adaptr.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box:
					// Toggles between the two play orders; the toast confirms the new mode.
					if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
						setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					else
						setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					break;
				case R.id.indicator_repeat_box:
					// The mode is read from preferences, so the cycle follows the saved mode.
					final RepeatMode mode = getRepeatMode();
					// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
					switch (mode)
					{
						case OFF:
							setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
							break;
						default:
							break;
					}
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// Menu items carry the list position as their ID, so listOffset is added to get the
		// playlist index.
		int listIndex = item.getItemId();
		boolean handled = false;
		if (listIndex != -1)
		{
			handled = true;
			listIndex += this.listOffset;
			switch (item.getGroupId())
			{
				// Group IDs match those set in onCreateContextMenu; other groups are handled
				// below.
				case 1: // Ringtone
					if (ringtoneEnabled)
						setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2: // Notification
					if (notificationEnabled)
						setRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3: // Alarm
					if (alarmEnabled)
						setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
					break;
				case 4: // Share Single Item
					if (!shareEnabled)
						break;
					final Intent shareIntent;
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(listIndex);
						if (track != null)
						{
							String name = trackLabel(track);
							// An item with neither a title nor a URI shares the app title instead.
							if (name.length() == 0)
							{
								name = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.theme));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, name);
						}
						else
						{
							shareIntent = null;
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						shareIntent = null;
						Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
					break;

				case 6: // Info
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(listIndex);
						if (track != null)
						{
							track.getType().isLiveStream();
							// Stored before showDialog so that onPrepareDialog for dialog 3 finds
							// the item to fetch.
							itemBeingFetched = track;
							showDialog(3);
						}
					}
					break;
				// Group 11 plays the track once it is downloaded, and 12 only downloads it; live
				// streams and uncacheable items are skipped.
				case 11: // Cache - fetch and start
				case 12: // Cache - only fetch in background
					if (playlist != null)
					{
						AudioItem audio = playlist.getItem(listIndex);
						if (audio != null && audio.isCacheable()
							&& !audio.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								// The last argument asks for playback after the download and is
								// true only for group 11.
								audioCacheService.downloadAudio(audio.getUri(), false,
									item.getGroupId() == 11);
							}
							else
							{
								// Without a bound cache service, the request is sent to it as an
								// intent.
								final Intent download = new Intent("com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(), AudioCacheService.class);
								download.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI", audio.getUri());
								download.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.AUTOPLAY",
									item.getGroupId() == 11);
								startService(download);
							}
						}
					}
					break;
				case 13: // Cancel
					if (playlist != null && audioCacheService != null)
					{
						final AudioItem audio = playlist.getItem(listIndex);
						if (audio != null)
						{
							audioCacheService.cancelDownload(audio.getUri());
						}
					}
					break;
				case 14:
				case 15:
					// Groups 14 and 15 both play the chosen track from the start.
					playTrackAt(listIndex);
					break;
				case 16: // Cached pause
					if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(listIndex))
					{
						// Sent only when this row is the service's current track, so a different
						// track is never paused or stopped.
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass()));
					}
					break;
				case 17: // Cached stop
					if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(listIndex))
					{
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass()));
					}
					break;
				case 18: // Cached reset
					if (audioService != null && playlist != null)
					{
						boolean dataChanged = false;
						// A reset seeks to the start only if this track is the service's current
						// one; otherwise only the cached progress is cleared.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(listIndex))
						{
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null)
								audioCacheService.setProgress(
									playlist.getUri(listIndex), 0);
							dataChanged = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(listIndex), 0);
							dataChanged = true;
						}
						if (dataChanged)
						{
							// Notify ListView to refresh the progress
							BaseAdapter adaptr = (BaseAdapter)this.getListAdapter();
							if (adaptr != null)
								adaptr.notifyDataSetChanged();
						}
					}
					break;
				case 19: // Uncache
					if (playlist != null)
					{
						AudioItem audio = playlist.getItem(listIndex);
						if (audio != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteAudio(audio.getUri());
							}
							else
							{
								final Intent delete = new Intent("com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DELETE",
									null, this.getApplicationContext(), AudioCacheService.class);
								delete.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI", audio.getUri());
								startService(delete);
							}
						}
					}
					break;
				default:
					// Unknown groups return here, bypassing the handled flag.
					return super.onContextItemSelected(item);
			}
		}
		// Items whose ID is -1 go to the superclass.
		return (handled) ? true : super.onContextItemSelected(item);
	}

	/**
	 * Called when the activity is starting.
	 * Sets the content view, the music controls, the action bar,
	 * and loads or builds the playlist.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The stub becomes the music_controls layout, so the play, pause and other controls exist
		// only after inflate.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root ID.
			stub.setInflatedId(ViewStub.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
			else
			{
				TextView textView = (TextView)inflated.findViewById(R.id.track_title);
				if (textView != null)
				{
					try {
						// parseColor throws only for an unparseable string, in which case the
						// layout's color stays.
						textView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// ignore
					}
				}
			}
		}
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null)
			view.setOnClickListener(this);
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null)
			view.setOnClickListener(this);

		// theme is -1 until the first lookup, so a value that is already set is kept.
		if (this.theme == -1)
			this.theme = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false,
				homeAsUpHelper.shouldUseHomeAsUp(this, "gallery"));
			ActionBarHelper.applyTheme(this, actionBar, theme);
		}
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		ListView lv = getListView();
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage,
				getResources(), R.drawable.audio163749_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			// Half-transparent dark grey overlay, with alpha 0x7F, over the background image.
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean isLoading = false;
		if (savedInstanceState != null)
		{
			// These keys must match the ones written in onSaveInstanceState.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			itemBeingFetched = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch in progress when the activity was destroyed counts as loading, so the saved
			// playlist is read regardless of its age.
			if (itemBeingFetched != null)
				isLoading = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				// must redisplay when Activity recreated
				setTrackTitle(statusText);
			}
			// Restored so the spinner is shown once onCreateOptionsMenu finds the refresh item.
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingAutoPlay = false;

		// While the manager is already busy, no new load is started; its broadcast fills the list
		// later.
		if (!Audio163749_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Audio163749_track_types,
				R.array.Audio163749_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// Load the saved playlist in the background.
				loadPlaylist((!showingTrackInfo && !isLoading) ?
					86400000L : 0);
			}
			else if (!playlistExpandable)
			{
				// Build the playlist directly from the resource arrays.
				playlist = new PlaylistExpander(this).setName("Audio163749/playlist_635155_341420_163749")
					.setResources(this, R.array.Audio163749_track_files,
							   R.array.Audio163749_track_titles,
							   R.array.Audio163749_track_descriptions,
							   R.array.Audio163749_track_types)
					.setExpansion(PlaylistExpansion.AUTOMATIC).setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName())
					.build();
				// No manager request is made on this path, so the list is filled right away.
				populateList(lv);
			}
		}
		else
		{
			// After recreation the flags come from the saved state instead.
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio163749_track_types,
						R.array.Audio163749_track_files);
			// The spinner is shown again when an expansion was still running as the activity was
			// recreated.
			if (Audio163749_PlaylistManager.isExpanding(this))
				this.showProgressIndicator();
		}
		// The volume keys adjust the music stream while this activity is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		PlayerLifecycle.onCreate(this,
			(LinearLayout)findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);
		
		// The starting rotation is recorded for detecting a device rotation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Prepares a context menu prior to being displayed for the user.
	 * @param menu the {@code ContextMenu} to create
	 * @param view ignored
	 * @param menuInfo the {@code ContextMenuInfo}, which should be an
	 * instance of {@code AdapterContextMenuInfo}
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
		ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast assumes the menu comes from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Context menu items store the adapter position, not the playlist index.
		int listIndex = info.position + listOffset;
		// An invalid index adds no items, so the menu offers nothing for that row.
		if (playlist != null && playlist.isValidIndex(listIndex))
		{
			AudioItem item = playlist.getItem(listIndex);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// Each item's ID is the raw adapter position, and onContextItemSelected adds
				// listOffset back.
				menu.add(6, info.position,  0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item is offered only when isNotGsmPhone returns true, matching the
			// check in setRingtone.
			if (ringtoneEnabled && isNotGsmPhone())
				menu.add(1, info.position,  0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position,  0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position,  0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position,  0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Called by {@link #showDialog(int)} if a dialog of this ID hasn't
	 * already been created.
	 * @param id 0 for the about dialog, 2 for the track info dialog,
	 * 3 for the progress dialog while getting track info
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case ActionBarHelper.DIALOG_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			// Created once and reused; onPrepareDialog fills it again before every show.
			case 2:
				// The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new SecondDialogClickListener(this))
					.setOnCancelListener(new SecondDialogCancelListener(this))
					.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new SecondLoadTaskCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Creates the options menu for this activity.
	 * @param menu the {@code Menu}
	 * @return true for the menu to be displayed; if false is returned, it will not be shown
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled)
		{
			MenuItem myShareMenuItem = menu.findItem(R.id.share);
			if (myShareMenuItem != null)
			{
				ShareActionProvider share = (ShareActionProvider)myShareMenuItem
					.getActionProvider();
				if (share != null)
				{
					// The share history file name and the share text are set when the menu is
					// created, so the text reflects the track at that time.
					share.setShareHistoryFileName("share_history.xml");

					Intent shareIntent = createShareIntent();
					share.setShareIntent(shareIntent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		// The default menu is inflated after the audio menu, so its items come after the audio
		// items.
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists; a pending progress indicator is
		// shown on it here.
		if (needRefreshAction)
		{
			// If findItem returns null, showProgressIndicator only marks the request as pending.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showProgressIndicator();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// PlayerLifecycle runs before the superclass tears down the activity.
		PlayerLifecycle.onDestroy(this);
		super.onDestroy();
		// Cancels any track info fetch so it does not report to a destroyed activity.
		AudioService serviceOnStack = audioService;
		if (infoLoadTask != null)
		{
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		itemBeingFetched = null;
		// Cleared so any later call on this instance treats the service as absent.
		audioService = null;
		if (backgroundImage != null)
		{
			// Both the image and the background are dropped so this view no longer holds them
			// after destroy.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Negative combined positions are ignored.
		final int selection = listOffset + position;
		if (selection >= 0)
		{
			playTrackAt(selection);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles the user's selection of an Options menu item.
	 * @param item a {@code MenuItem} that's enabled and visible
	 * @return true to consume the event; false if the event is
	 * to be propagated to other view(s)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop: // ActionBar's Stop item
				if (audioService != null)
				{
					startService(new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so the expanded list can reopen at the same
				// place.
				savePlaylistPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				// The shuffle items leave handled false, so ActionBarHelper and the superclass
				// also receive them.
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					// The repeat items count as handled only when there is a playlist.
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null && playlist.getCurrentIndex() != -1)
				{
					// Converts the playlist index back to a list row by subtracting listOffset.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				}
				else
				{
					Toast.makeText(this,
						R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
		}
		// Items not handled here go to ActionBarHelper first, then to the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item) ||
			super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		PlayerLifecycle.onPause(this);
		super.onPause();
		// The list position is saved on every pause so populateList can restore it.
		savePlaylistPosition();
		// Cleared on every pause; onRetainNonConfigurationInstance sets it again during a
		// configuration change.
		retainingConfig = false;
	}

	/**
	 * Fills the track info dialog (id 2) with the stored track info,
	 * or starts fetching the track info for the progress dialog (id 3).
	 * @param id the dialog ID
	 * @param dialog the dialog as instantiated by {@link #onCreateDialog(int)},
	 * which is to be shown next
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// The fields come from fillTrackInfo or the saved state; empty fields hide their
			// heading, divider line and text.
			if (showingTrackInfo && trackInfoView != null)
			{
				// A missing title shows the track_has_no_title text instead of hiding the row.
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						tv.setText(trackInfoTitle);
					else
						tv.setText(getString(R.string.track_has_no_title));
				}
				View hdr = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (hdr != null)
						hdr.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null)
					{
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (hdr != null)
						hdr.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				hdr = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (hdr != null)
						hdr.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null)
					{
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (hdr != null)
						hdr.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				hdr = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (hdr != null)
						hdr.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null)
					{
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (hdr != null)
						hdr.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				hdr = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (hdr != null)
						hdr.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null)
					{
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (hdr != null)
						hdr.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				hdr = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (hdr != null)
						hdr.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null)
					{
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null)
						{
							// Scrolling is posted so it runs after the dialog has been laid out.
							scroller.post(new ScrollToOffsetRunnable(this, scroller));
						}
					}
				}
				else
				{
					if (hdr != null)
						hdr.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			// Set by the Info menu item or restored from the saved state.
			final AudioItem item = itemBeingFetched;
			if (item != null)
			{
				if (item.getType().isLiveStream())
				{
					// Live streams are fetched only when the URI differs from lastBadHtml;
					// otherwise an empty result is posted.
					if (differsFromLastHtml(item.getUri()))
					{
						// Kept set while the fetch runs, so onSaveInstanceState stores it and a
						// recreated activity starts the fetch again.
						itemBeingFetched = item;
						SecondPlaybackEventListener listener = new SecondPlaybackEventListener(this, item);
						final TrackMetadataTask task = new TrackMetadataTask(listener);
						infoLoadTask = task;
						task.execute(item.getUri());
					}
					else
					{
						showMetadata(item, PlaybackResult.empty());
					}
				}
				else
				{
					itemBeingFetched = item;
					final SecondTrackMetadataCallback callback =
						new SecondTrackMetadataCallback(this, item);
					if (item.isAsset())
					{
						final MetadataTask task = new MetadataTask(callback);
						infoLoadTask = task;
						try
						{
							final String relPath = item.getUri();
							final String path;
							// A dialog restored before the playlist has loaded tries the bare URI; its failure
							// shows the item's own info.
							final String subfolder = (playlist != null) ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder unless it is null or
							// empty.
							if (subfolder == null || "".equals(subfolder))
								path = relPath;
							else
								path = subfolder + "/" + relPath;
							// openFd runs before execute, so a missing asset throws here and the
							// catch shows the item's own info.
							task.execute(getAssets().openFd(path));
						}
						catch (final IOException e)
						{
							e.printStackTrace();
							// Cleared so a later prepare of dialog 3 can start a new fetch.
							infoLoadTask = null;
							itemBeingFetched = null;
							if (this.handler != null)
								this.handler.post(new SecondTrackInfoApplier(this, item));
						}
					}
					else
					{
						// Items that are neither live streams nor assets are fetched by their URI.
						final StreamTrackInfoTask task = new StreamTrackInfoTask(callback);
						infoLoadTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no item to fetch, SecondTrackInfoErrorNotifier is posted.
				if (handler != null)
					handler.post(new SecondTrackInfoErrorNotifier(this));
			}
		}
	}

	/**
	 * Called when the Options menu is shown; checks the items of the
	 * current shuffle and repeat modes.
	 * @param menu the options menu as last shown or first initialized by
	 * {@link #onCreateOptionsMenu}
	 * @return the result of the superclass method
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null)
		{
			SubMenu sub = item.getSubMenu();
			if (sub != null)
			{
				MenuItem child;
				// Any mode other than SEQUENTIAL checks the shuffle-on item.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					child = sub.findItem(R.id.shuffle_mode_off);
				else
					child = sub.findItem(R.id.shuffle_mode_on);
				if (child != null)
					child.setChecked(true);
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null)
		{
			SubMenu sub = item.getSubMenu();
			if (sub != null)
			{
				RepeatMode repeatMode = getRepeatMode();
				final MenuItem child;
				switch (repeatMode)
				{
					case OFF:
						child = sub.findItem(R.id.repeat_mode_off);
						break;
					case ONE_TRACK:
						child = sub.findItem(R.id.repeat_mode_single);
						break;
					case ALL_TRACKS:
						child = sub.findItem(R.id.repeat_mode_all);
						break;
					default:
						child = sub.findItem(R.id.repeat_mode_off);
						break;
				}
				if (child != null)
					child.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Called after {@link #onStop} when the current activity is being
	 * re-displayed to the user (the user has navigated back to it).
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists are reloaded on restart; a list built directly is kept.
		if (playlistExpandable)
		{
			PlayerLifecycle.onRestart();
			// Returning to the activity re-expands or reloads the list according to the manager's
			// last status.
			CacheError status = Audio163749_PlaylistManager.readStatus(this);
			// Any other status leaves the list unchanged.
			if (status == CacheError.EXPANDED)
				expandPlaylist();
			else if (status == CacheError.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume, which runs after this callback.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			// Cleared so a later resume does not jump back to the old scroll position.
			listState = null;
		}

		PlayerLifecycle.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list's scroll state is restored once, in onResume, and then cleared.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Saved only while a fetch is pending; onCreate then treats the restore as loading.
		if (itemBeingFetched != null)
			outState.putParcelable("GettingTrackInfo", itemBeingFetched);
		// This key must match the one read in onCreate.
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", (showingTrackInfo));
		if (showingTrackInfo && trackInfoView != null)
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				// The dialog's scroll offset is saved only while track info is showing.
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		PlayerLifecycle.onStart(this);
		ActionBarHelper.updateTheme(this.getSupportActionBar(), theme);
		
		playerType = PodcastPreferences.getPlayerType(this);
		// bindRequested stops a second bind while the first is still pending; onStop clears both
		// flags.
		if (!serviceConnected && !bindRequested)
		{
			bindRequested = true;
			Intent startServiceIntent = new Intent(
				"com.SoltaNix.Passaros.Coleiro.femea.audio.action.START",
				null, this, AudioService.class);
			startServiceIntent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.PLAYER_TYPE", 0);
			bindService(startServiceIntent, audioConnection, BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// Receivers are registered only when absent; onStop unregisters them and nulls each field,
		// so starts and stops stay paired.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
				"com.SoltaNix.Passaros.Coleiro.femea.broadcast.STATE_CHANGED");
			filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.POSITION_CHANGED");
			filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.TRACK_CHANGED");
			filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.ERROR");
			// Adding the default category does not exclude broadcasts that carry no categories.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio163749$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
				"com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio163749$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filterLoaded = new IntentFilter(
				"com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filterLoaded.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filterLoaded.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filterLoaded.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filterLoaded.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.broadcast.ERROR");
			filterLoaded.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio163749$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filterLoaded);
		}
		// Brings the seek bar up to date after a stop, when broadcasts were not received.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		super.onStop();
		if (playlistExpandable)
		{
			// Save the list if not currently saving or expanding.
			if (!Audio163749_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
		}
		// The cache task is cancelled so it stops updating an activity that is no longer visible.
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// A bind that is still pending is unbound too, since the connection was already passed to
		// bindService.
		if (serviceConnected || bindRequested)
		{
			// Unbinding clears bindRequested as well, so the next onStart binds again.
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (serviceBound)
		{
			unbindService(cacheConnection);
			serviceBound = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so they are looked up again after restart.
		trackTitleView = null;
		seekBar = null;
		// Removes the spinner and any pending request; onCreateOptionsMenu sets the menu item
		// again.
		hideProgressIndicator();
		PlayerLifecycle.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService serviceOnStack = audioService;
	}

}
