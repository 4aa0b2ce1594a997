/*
 * Shows a playlist of audio tracks in a list screen and drives a bound player service and a bound
 * cache service from it. The playlist is built straight from resource arrays, or, when those
 * arrays make it expandable, it is loaded or expanded by a separate playlist manager service.
 * PlaylistManagerReceiver turns that manager's broadcasts into the activity's playlist and hands
 * it to the player. Player broadcasts come back through AudioServiceReceiver into the seek bar,
 * time texts, title and play/pause buttons. Shuffle and repeat modes live in shared preferences
 * and are copied into both playlist copies. onStart binds the services and registers the
 * receivers, and onStop undoes both.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * Acts as the click listener for the player controls and the two mode boxes that onCreate
 * registers; onClick dispatches on the view ID.
 */
public class Audio163687 extends SherlockListActivity implements View.OnClickListener
{
	// The app theme, looked up in onCreate().
	int themeId = -1;

	/**
	 * Overwritten in onStart with PodcastPreferences.getPlayerType(this), so the STREAM default
	 * holds only until the first start.
	 */
	private PlayerType playbackType = PlayerType.STREAM;
	
	// For displaying a short message on the screen.
	private Toast toast = null;
	
	// The task that fetches the info shown in the track info dialog.
	AsyncTask streamTask;
	/**
	 * isNewHtml compares a URI against this value: a live-stream item whose URI equals it gets an
	 * empty result instead of a new TrackMetadataTask. It survives rotation through
	 * LAST_BAD7_HTML_KEY, and volatile makes a write from any thread visible to the UI thread that
	 * reads it.
	 */
	volatile String lastHtml;
	/**
	 * The item whose track info is being fetched. It is set before
	 * showDialog(DIALOG_FETCHING_TRACK_INFO) so onPrepareDialog knows what to fetch, and it is
	 * saved in the Bundle so a rotation restarts the fetch. postTrackInfo, clearPendingItem,
	 * onDestroy and a failed asset open clear it.
	 */
	AudioItem pendingItem;

	/**
	 * At most one cache refresh runs at a time: refreshCacheStates cancels the previous task
	 * before starting another, and onStop and onCacheServiceLost cancel and drop it.
	 */
	private CacheRefreshTask backgroundTask;
    
    AudioDelayDialogHelper audioDelayDialogHelper;
    
    // Blinks the current playback time while the player is paused.
    ProgressHelper loadingIndicator = new ProgressHelper(new BlinkRunnable(this));
    // Whether the next blink shows the current time (true) or hides it.
    boolean blinkShowNext;
	
    /**
     * The activity's own copy of the playlist, null until onCreate builds it or
     * PlaylistManagerReceiver replaces it with the manager's result. Most methods check it for
     * null. The player service may hold a different Playlist object, which is compared through
     * isSamePlaylist.
     */
    Playlist playlist;
	
	// True if the "Share" option should be shown in the context menu, false otherwise.
	private boolean shareEnabled = true;

	// True if the "Share" option should be shown in the options menu, false otherwise.
	private boolean shareMenuEnabled = true;

    // Represents the portion of the track that has played.
    SeekBar seekBar;

    // Represents the current location in the track's playback.
    TextView timeCurrent;

    // Represents the total length of the track.
    private TextView timeTotal;
    
    // Represents the status of the current playback state.
    private TextView trackTitle;
    
    // The background image for this activity.
    private ImageView backgroundImage;

	// The button for playing the playlist.
	private ImageButton playButton;
	  
	// The button for pausing the playlist.
	private ImageButton pauseButton;
	
    // The currently playing song's text.
    String statusText;

    /**
     * Null until a connection supplies it and again after onDestroy. Callers check it before use;
     * startPendingPlayback relies on its caller, and the prev/next branches of onClick rely on
     * isPlayingPlaylist having checked it.
     */
    AudioService audioService;

    /**
     * onStart creates and registers the three receivers only while they are null, and onStop
     * unregisters and nulls them, so each is registered at most once per start.
     */
    private AudioServiceReceiver audioServiceReceiver;
    
    private SetRingtoneReceiver setRingtoneReceiver;

    boolean trackInfoFlag;
    /**
     * Content view of the track info dialog, inflated when onCreateDialog builds that dialog.
     * onPrepareDialog fills its rows and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * onPrepareDialog fills the info dialog only while this is true. A restored true value also
     * makes onCreate ask for a playlist load with age 0.
     */
    boolean showingTrackInfo;
    
	// These variables remember track info for orientation changes. 
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info text. It is saved across rotation, and resetInfoScrollY sets it
	 * back to 0 for a newly filled dialog.
	 */
	int trackInfoScrollY;
	
    // An instance of the service that caches tracks.
    AudioCacheService audioCacheService;
    /**
     * onStop unbinds cacheConnection only when this is true and then clears it.
     */
    boolean cacheServiceBound;
	
    /**
     * Computed by Playlist.isExpandable from the track type and file arrays. When true, the
     * playlist goes through Audio163687_PlaylistManager: onCreate requests a load, onStop saves it
     * and onRestart reloads or re-expands it. When false, onCreate builds it in place.
     */
    private boolean playlistIsExpandable;
    
    private PlaylistManagerReceiver playlistManagerReceiver;
    
	/**
	 * Created with the activity, so runnables posted to it run on the UI thread; fetch results
	 * reach the info dialog through it.
	 */
	private final Handler handler = new Handler();
	
	// The display rotation at creation time.
	private int rotation = -1;
	
	/**
	 * The connection objects are kept in fields so the same instance passed to bindService can be
	 * passed to unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection(this);

	/**
	 * The difference between a playlist index and a list row. Rows are converted with + listOffset
	 * (clicks, context menu) and back with - listOffset (goto_current_track); at 0 the two numbers
	 * are equal.
	 */
	private int listOffset;
	
	/**
	 * serviceBound marks a live connection, while bindRequested marks a bind that has been issued
	 * but may not have connected yet. onStart binds only when both are false, and onStop unbinds
	 * when either is true, so a bind still pending at stop is released too.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/*
	 * These values store the enabled state of the options that will appear on the
	 * context menu when an item in the list of tracks is long-pressed.
	 */
	private boolean ringtoneEnabled = true;
	/**
	 * Each flag is checked twice: onCreateContextMenu leaves the entry out and
	 * onContextItemSelected ignores the group when the flag is false. The ringtone entry also
	 * needs hasTelephony().
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	
	boolean loaded = false;

	// Advances the seek bar while a track is playing.
	Runnable progressUpdater = new ProgressUpdater(this);

	// Context menu groups.
	private static final int MENU_GROUP_RINGTONE = 1;
	/**
	 * The group ID selects the action in onContextItemSelected and the item ID carries the list
	 * row, so all entries for one track share an item ID and differ only by group.
	 */
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_CACHE_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY_TRACK = 14;
	private static final int MENU_GROUP_PLAY_CACHED_TRACK = 15;
	private static final int MENU_GROUP_PAUSE_TRACK = 16;
	private static final int MENU_GROUP_STOP_TRACK = 17;
	private static final int MENU_GROUP_RESET_TRACK = 18;
	private static final int MENU_GROUP_DELETE_DOWNLOAD = 19;

	// Dialog IDs.
	private static final int DIALOG_ABOUT = 0;
	/**
	 * IDs passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
	 * refills it before every show.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_FETCHING_TRACK_INFO = 3;

	// Maximum age of a saved playlist before it's reloaded: one day.
	private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

	/*
	 * Returns true if the device has telephony; false otherwise. We hide the
	 * "Ringtone" menu item if the device has no telephony.
	 */
	private boolean hasTelephony() {
		// A missing TelephonyManager counts as telephony present. Only a manager reporting
		// PHONE_TYPE_NONE gives false, as on a Wi-Fi-only device.
		final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		}
		return true;
	}
	
	/*
	 * Builds the part of the progress string that identifies the track that
	 * is currently playing or paused. This method makes our progress
	 * strings consistent no matter where they appear.
	 */
	private String getListeningText(AudioItem item) {
		// Starts empty, and stays empty for a null item or for an item with neither title nor URI;
		// callers then substitute their own text.
		String listeningText = "";
		if (item != null) {
			String trackName = item.getTitle();
			if (trackName != null && trackName.length() > 0) {
				// The track name is present, so we'll put it on the screen. 
				listeningText = trackName;
		        final String album = item.getAlbum();
		        final String artist = item.getArtist();
		        final String trackId = item.getYear();
		        final boolean hasAlbum = (album != null && album.length() > 0);
		        final boolean hasArtist = (artist != null && artist.length() > 0);
		        final boolean hasTrackId =  (trackId != null && trackId.length() > 0);
	    		// Only non-empty fields go inside the parentheses, comma-separated in album,
	    		// artist, year order. Example: title Song, empty album, artist Band and year 1999
	    		// give Song (Band, 1999); with all three empty, no parentheses are added.
	    		if (hasAlbum || hasArtist || hasTrackId) {
	    			listeningText += " (";
	    			if (hasAlbum) {
	    				listeningText += album;
	    				if (hasArtist) {
	    					listeningText += ", " + artist;
	    				}
	    				if (hasTrackId) {
	    					listeningText += ", " + trackId;
	    				}
	    			} else if (hasArtist) {
	    				listeningText += artist;
	    				if (hasTrackId) {
	    					listeningText += ", " + trackId;
	    				}
	    			} else if (hasTrackId) {
	    				listeningText += trackId;
	    			}
	    			listeningText += ")";
	    		}
	    		// The URI follows after one space, so with URI U the example becomes Song (Band,
	    		// 1999) U.
	    		if (item.hasUri()) {
					listeningText += (listeningText.length() > 0 ? " " : "") + item.getUri();
	    		}
			} else {
				// Without a title, the URI alone is used, or nothing if the URI is empty too.
				final String uriText = item.getUri();
				listeningText = (uriText != null && uriText.length() > 0 ? item.getUri() : ""); 
			}
		}
		// The result is wrapped in the "listening to" format string, unless it is empty; callers
		// then use their own fallback.
		listeningText = (listeningText.length() == 0) ? listeningText : getString(R.string.listening_to, listeningText);
		return listeningText;
	}

	/*
	 * Sets as the ringtone, notification, or alarm sound the track at the
	 * specified position in the list of tracks.
	 */
	private void setAsRingtone(int position, int type) {

		// If there's no external storage card, we can't set the ringtone.
        final String state = Environment.getExternalStorageState();
        // Checked before any playlist lookup. The message names the sound type, so type must be
        // one that getRingtoneTypeName accepts.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
        	Toast.makeText(this,
        			getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
        			Toast.LENGTH_LONG).show();
        	return;
        }
        
		if (playlist != null) {
			
			// Get the selected item.
			AudioItem item = null;
			// An out-of-range position leaves item null and ends in the could-not-get-item message
			// rather than a failed lookup.
			if (playlist.isValidIndex(position)) {
				item = playlist.getItem(position);
			}
			
			if (item != null) {
				
				if (item.getType().isLiveStream()) {
					// We can't set a ringtone from a live stream.
					Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
					return;
				}
				
				if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
					// If the user is attempting to set this track as the ringtone and
					// there is no telephony support (as in a wi-fi only device), warn her.
					Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					return;
				}
				
				// Invoke the service to set the selected track as the specified
				// type of ringtone.
				Intent intent = new Intent(this, SetRingtoneService.class);
				// The item, the playlist's folder and the type go to SetRingtoneService as extras.
				// SetRingtoneReceiver is registered for its RINGTONE_SET and ERROR broadcasts.
				intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.RINGTONE_TYPE", type);
				startService(intent);
			
			} else {
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * Asks the playlist manager to load the saved playlist, if it's not older
	 * than the given age.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
		// Only the request is sent here. The outcome arrives at PlaylistManagerReceiver as a
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and NOT_LOADED makes it call
		// expandPlaylist.
		final Intent intent = new Intent("com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.action.LOAD", null, this, Audio163687_PlaylistManager.class);
		intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME", "Audio163687_playlist.json");
		intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/*
	 * This is a utility method that creates or updates the list view.
	 */
	private void updateListView(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only swap its playlist, so the list keeps
			// the same adapter object.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio163687));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// getPreferences is private to this activity and holds the row and pixel offset that
			// savePosition wrote. For example, row 12 with top -30 puts row 12 thirty pixels above
			// the list top. Without saved values it shows row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int position = prefs.getInt(LIST_INDEX_KEY, 0);
				int top = prefs.getInt(LIST_TOP_KEY, 0);
				getListView().setSelectionFromTop(position, top);
			}
			
			// If requested, start playing from the first track.
			if (pendingAutoPlay) {
				// The request stays pending until both a playlist and the service exist, so a
				// later call can still honour it.
				if (playlist != null && audioService != null) {
					boolean trackHasChanged = !playlist.isSamePlaylist(audioService.getPlaylist());
					// && binds tighter than ||, so this plays when the service is stopped, or when
					// it is paused on a different playlist. A pause on this same playlist is kept,
					// and a service that is playing is left alone.
					if (audioService.isStopped() || audioService.isPaused() && trackHasChanged) {
						playTrack(0);
					}
					pendingAutoPlay = false;
				}
			}
		}
	}

	// We need to keep track of whether the expanding playlist refresh should
	// automatically start playing when it's complete.
	boolean pendingAutoPlay = false;

	/*
	 * Posts the display of the fetched track info to the UI thread.
	 */
	void postTrackInfo(AudioItem item, PlaybackResult streamMetadata) {
		// Clearing streamTask and pendingItem first means a rotation after the result no longer
		// saves or restarts the fetch. The display is posted so it runs on the UI thread,
		// whichever thread calls this.
		streamTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new ShowTrackRunnable(this, item, streamMetadata));
		}
	}

	/*
	 * Fills the track info fields from the item and, if there is any, the
	 * stream's metadata.
	 */
	void setTrackInfo(AudioItem item, PlaybackResult metadata) {
		// PlaybackResult.empty() is compared by identity and treated like null, so only real
		// metadata adds the song title and the listener lines. Example: item title T and song
		// title S give T, a blank line, then S.
		if (metadata != null && metadata != PlaybackResult.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online and zero as offline. The current/unique listeners,
			// peak, maximum and bitrate follow, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those three rows.
		// The description comes from the item whether or not there is metadata.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	private void updateShuffleIcon(PlayOrder mode) {
		ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			// Any order other than SHUFFLE shows the off icon.
			switch (mode) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/*
	 * Sets the playlist mode for the local and service copies of the playlist
	 * to the specified mode, and saves the new mode in the SharedPreferences.
	 */
	private void setPlaylistMode(PlayOrder mode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			
			// If we're turning on shuffle mode, make sure that we
			// randomize the list at the same time.
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// The service keeps its own Playlist object, so the mode is set on both copies. The
		// service copy is reshuffled only when its order differs from the local copy's, or when
		// there is no local copy.
		Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			
			// If we're turning on shuffle mode, make sure that we
			// randomize the list at the same time (but only if the
			// service copy of the playlist is different from the
			// activity's local copy).
			if (mode == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIcon(mode);
		
		// The mode is stored by enum name in the shared file that getPlaylistMode reads, so the
		// choice outlives this activity instance. commit writes it synchronously.
		SharedPreferences prefs = getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		// Menu selections pass null and get no toast; only the indicator taps announce the change.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (mode) {
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
				
			default:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			// Unlike the shuffle mode, repeat is set on the service itself rather than on its
			// playlist copy, and then on the local playlist.
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/*
	 * Updates the play/pause button state. The pause button is shown only
	 * while this activity's playlist is playing.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only while the service is playing and holds this activity's playlist;
		// playback of another playlist leaves the play button here.
		final boolean showPause = isPlaying && isPlayingPlaylist();
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		if (showPause) {
    			playButton.setVisibility(View.GONE);
    		} else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		if (showPause) {
    			pauseButton.setVisibility(View.VISIBLE);
    		} else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
	}

	/*
	 * Returns true if the track with the given URI has been cached.
	 */
	boolean isCached(String uri) {
		// False without a bound cache service or with a null or empty URI. Otherwise it asks the
		// cache service for the file path and checks that the file exists.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	private boolean isNewHtml(String html) {
		// A null html is never new. Any non-null value that differs from lastHtml is new,
		// including when lastHtml is null.
		return (html != null && !html.equals(lastHtml));
	}

	private void playTrack(int position) {
		// selectedIndex is recorded before any check, so it changes even when the row yields no
		// item or no service is bound.
		selectedIndex = position;
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The adapter is read at the same index that is sent to the service as TRACK_INDEX.
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item == null) {
			return;
		}

		if (audioService != null) {
			// The service gets this activity's playlist before the play intent, so TRACK_INDEX
			// refers to this list.
			audioService.setPlaylist(playlist);

			// Start the player service so it won't stop when we unbind.
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Force a new update of the "Now playing" text.
			trackTitle = null;

			// Bind to the player service so we can use it.
			if (!serviceBound) {
				// Binds with the same play intent. bindRequested stops onStart from binding a
				// second time before the connection arrives.
				bindRequested = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else {
				// Already bound, so the seek bar, times and buttons are refreshed right away.
				updatePlayerUi();
			}
		}
	}

	/*
	 * Hands the given playlist to the player service, keeping the service's
	 * current track and player state where possible.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing when either the service or the new playlist is missing.
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// The receivers store newPlaylist in the playlist field before calling this, so
				// isIdentical compares against the new list. Only a different object takes the
				// index-matching path; otherwise only the player state is copied.
				if (!servicePlaylist.isIdentical(playlist)) {
					// A service playlist that is not the same playlist as newPlaylist is left
					// alone, and nothing is handed over.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's current index is trusted only if the item there is still the
					// service's current item. Otherwise that item is searched for in newPlaylist,
					// first as an item and then by URI. Example: the service's index 3 holds Y
					// while it plays X, and newPlaylist has X at 5, so 5 becomes current.
					int oldIndex = servicePlaylist.getCurrentIndex();
					if (oldIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(oldIndex), audioService.getCurrentItem())) {
						final AudioItem oldItem = audioService.getCurrentItem();
						if (oldItem != null) {
							oldIndex = newPlaylist.indexOf(oldItem);
							if (oldIndex == -1) {
								oldIndex = newPlaylist.indexOfUri(oldItem.getUri());
							}
						} else {
							oldIndex = -1;
						}
					}
					// An index of -1 or one outside newPlaylist's range leaves newPlaylist's
					// current index as it was.
					if (newPlaylist.isValidIndex(oldIndex)) {
						newPlaylist.setCurrentIndex(oldIndex);
					}
				}
				// Copied whenever the service had a playlist, so the new list carries the
				// service's player state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// With no service playlist, the new one is handed over as it is.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	/*
	 * Show a Toast-style message. There's only one instance of Toast, whose
	 * contents we change whenever necessary.
	 */
	private void showToast(String message) {
    	// One Toast is reused, so quick repeated taps replace its text instead of queueing several
    	// messages.
    	if (message != null && message.length() > 0) {
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    			toast.setText(message);
    			toast.show();
    		}
    	}
	}

	/*
	 * Convenience method for obtaining the user-facing name of the
	 * specified type of ringtone.
	 */
	private String getRingtoneTypeName(int type) {
		// Only the three RingtoneManager types have names; any other value throws. setAsRingtone
		// therefore needs one of them, as onContextItemSelected passes.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);

		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);

		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	private void setTotalTime(String time) {
		if (timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(time);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// PlayerLifecycle sees the back press before super.onBackPressed finishes the activity.
		PlayerLifecycle.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play hands over the local playlist and asks for its current index (0 with no
			// playlist) with player type 0. Nothing happens until the service is bound.
			if (viewId == R.id.play) {
				if (audioService != null) {
					// Start the player service so it won't stop when we unbind.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// When the service holds this playlist, the service takes the step. Otherwise only
				// the local current index moves and the adapter redraws, without starting
				// playback.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(TrackAdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS
				// and back to OFF, with a toast at each step.
				PlayOrder mode = getPlaylistMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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
			}
		}
	}

	/*
	 * Handles the context menu of the track list. The item ID is the list
	 * position; the group ID is the selected action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = false;
		// The item ID is the raw list row set in onCreateContextMenu; -1 skips every action and
		// goes to super.
		int index = item.getItemId();
		if (index != -1) {
			// Row 2 with listOffset 0 acts on playlist index 2.
			index += listOffset;
			// Each handled group reports processed even when its flag is off or a check fails, so
			// such taps never reach super.
			switch (item.getGroupId()) {
			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				processed = true;
				break;
				
			case MENU_GROUP_NOTIFICATION_SOUND:
				// Same as above, but sets the notification sound.
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				processed = true;
				break;
				
			case MENU_GROUP_ALARM_SOUND:
				// Same as above, but sets the alarm sound.
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				processed = true;
				break;
				
			case MENU_GROUP_SHARE:
				if (shareEnabled) {
					
					// Make sure we have a playlist.
					Intent shareIntent = null;
					if (playlist != null) {
						
						// Make sure we have the selected item.
						final AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							// Uses the same text builder as the current-track share, falling back
							// to the app title when the item has neither title nor URI.
							String listeningText = getListeningText(selectedItem);
							
							// If that text is empty, we'll substitute the default
							// "listening to" string.
							if (listeningText.length() == 0) {
								listeningText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							
						    shareIntent = new Intent(Intent.ACTION_SEND);
						    shareIntent.setType("text/plain");
						    shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
						    
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
						
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				processed = true;
				break;
				
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						selectedItem.getType().isLiveStream();
						// pendingItem must be set before showDialog, because onPrepareDialog reads
						// it to choose the fetch.
						pendingItem = selectedItem;
						showDialog(DIALOG_FETCHING_TRACK_INFO);
					}
				}
				processed = true;
				break;

			case MENU_GROUP_CACHE_AND_PLAY:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
						// Only cacheable items that are not live streams download. With a bound
						// cache service the call is direct; otherwise an intent starts
						// AudioCacheService with the URI. The third argument and the AUTOPLAY
						// extra are true here and false for MENU_GROUP_DOWNLOAD.
						if (audioCacheService != null) {
							audioCacheService.downloadAudio(selectedItem.getUri(), false, true);
						} else {
							final Intent intent = new Intent("com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				processed = true;
				break;
				
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadAudio(selectedItem.getUri(), false, false);
						} else {
							final Intent intent = new Intent("com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				processed = true;
				break;
				
			case MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs a bound cache service; without one the tap does nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				processed = true;
				break;

			case MENU_GROUP_PLAY_TRACK:
				playTrack(index);
				processed = true;
				break;
				
			case MENU_GROUP_PLAY_CACHED_TRACK:
				// Plain and cached plays both go through playTrack with the same index.
				playTrack(index);
				processed = true;
				break;
				
			case MENU_GROUP_PAUSE_TRACK:
				// Acts only on the track the service is currently on within this same playlist; a
				// long-press on any other row does nothing.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	    			startService(intent);
				}
				processed = true;
				break;
				
			case MENU_GROUP_STOP_TRACK:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
			    }
				processed = true;
				break;
				
			case MENU_GROUP_RESET_TRACK:
				// For the current track, both the player position and the cached progress go back
				// to 0. For any other track only the cached progress resets, which needs the cache
				// service. The adapter redraws only when something was reset.
				if (audioService != null && playlist != null) {
					boolean refreshList = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
			    		audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
			    		if (audioCacheService != null) {
			    			audioCacheService.setProgress(playlist.getUri(index), 0);
			    		}
			    		refreshList = true;
			    	} else if (audioCacheService != null) {
		    			audioCacheService.setProgress(playlist.getUri(index), 0);
		    			refreshList = true;
			    	}
			    	if (refreshList) {
			    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
			    }
				processed = true;
				break;
				
			case MENU_GROUP_DELETE_DOWNLOAD:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						// Deletes through the bound cache service, or by starting
						// AudioCacheService with the DELETE action when it is not bound.
						if (audioCacheService != null) {
							audioCacheService.deleteAudio(selectedItem.getUri());
						} else {
							final Intent intent = new Intent("com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				processed = true;
				break;
	
			}
		}

		// Unknown groups and an item ID of -1 go to the default handling.
		if (!processed) {
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// The player controls come from a ViewStub, and NO_ID keeps the inflated view's own ID. If
		// inflation yields no view, the stub is hidden.
		final ViewStub playerStub = (ViewStub)findViewById(R.id.music_controls);
		if (playerStub != null) {
			playerStub.setLayoutResource(R.layout.music_controls);
			playerStub.setInflatedId(ViewStub.NO_ID);
			final View playerView = playerStub.inflate();
			if (playerView == null) {
				playerStub.setVisibility(View.GONE);
			} else {
				final TextView trackTitle = (TextView)playerView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
					}
				}
			}
		}
		
		// Buttons are looked up only when not already cached, and a listener is set only when its
		// view exists, so a layout without some control still starts.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		// The indicators for shuffle on/off and repeat off/single/all.
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		// themeId stays -1 until it is looked up here. ActionBarHelper then uses it for the action
		// bar, the share fallback text and onStart's theme refresh.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context)this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "gallery"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		// Long-pressing a row opens the menu built by onCreateContextMenu.
		registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
    	if (backgroundImage != null) {
    		ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio163687_background_image);
        }
    	View v = findViewById(R.id.background_frosting);
    	if (v != null) {
    		// 0x7f333333 is ARGB: alpha 0x7f, about half opaque, over a dark grey.
    		v.setBackgroundColor(0x7f333333);
    	}

		// Restore the state saved before the activity was recreated.
	    boolean resettingTrackInfo = false;
		// Restores what onSaveInstanceState wrote. A saved pendingItem means a fetch was running,
		// and resettingTrackInfo then forces the playlist load below to use age 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			lastHtml = savedInstanceState.getString(LAST_BAD7_HTML_KEY);
			pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			resettingTrackInfo = (pendingItem != null);
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			// The saved status text is shown at once, so the title is back before any player
			// broadcast arrives.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean(SHOW_REFRESH_PROGRESS_WHEN_READY_KEY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistIsExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}

    	// Auto play never carries over to a recreated activity.
    	pendingAutoPlay = false;
		
		// Only when isActive reports false does this instance decide expandability and request or
		// build a playlist. Otherwise it restores the refresh state and shows the spinner if
		// isExpanding reports true.
		if (!Audio163687_PlaylistManager.isActive(this)) {
			
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio163687_track_types, R.array.Audio163687_track_files);
			if (playlistIsExpandable) {
				
				needRefreshAction = true;

				// Reload the saved playlist; force it if the track info dialog is being restored.
				long maxAgeMillis = ((showingTrackInfo || resettingTrackInfo) ? 0 : PLAYLIST_MAX_AGE_MILLIS);
				// A normal start passes PLAYLIST_MAX_AGE_MILLIS, 86,400,000 ms (24 × 60 × 60 ×
				// 1000, one day); a restored info dialog passes 0.
				startPlaylistLoad(maxAgeMillis);
				
			} else {
				// Build the playlist from the resources.
				playlist = new PlaylistExpander(this)
					.setName("Audio163687/playlist_635155_341420_163687")
					.setResources(this, R.array.Audio163687_track_files, R.array.Audio163687_track_titles, R.array.Audio163687_track_descriptions, R.array.Audio163687_track_types)
					.setExpansion(PlaylistExpansion.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setActivityClassName(getClass().getName())
					.build();
				// A playlist built from resources is shown right away, and the mode icons follow
				// the stored preferences.
				updateListView(listView);
				updateModeIcons();

			}
			
		} else {
			
			// Saved state already restored these two values, so they are recomputed only on a
			// fresh start.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio163687_track_types, R.array.Audio163687_track_files);
				needRefreshAction = playlistIsExpandable;

			}
			if (Audio163687_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}

		}
		
		// The hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		PlayerLifecycle.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

    	// Remember the current display rotation.
		final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    	final Display display = windowManager.getDefaultDisplay();
    	if (display != null) {
    		rotation = display.getRotation();
    	}

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu's item IDs keep the raw row, not the playlist index. onContextItemSelected adds
		// listOffset itself, so the offset is applied only once.
		int position = contextMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for a row that yields an item.
				menu.add(MENU_GROUP_TRACK_INFO, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Devices without telephony get no ringtone option.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(MENU_GROUP_RINGTONE, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENU_GROUP_NOTIFICATION_SOUND, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_GROUP_ALARM_SOUND, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Create the dialog object, which we'll show by calling showDialog().
		final Dialog dialog;
		// Each ID builds its dialog once. The info values therefore live in activity fields, and
		// onPrepareDialog copies them in before every show.
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
				
		case DIALOG_TRACK_INFO:
			final LayoutInflater factory = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its rows and
			// scroll view.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this));
			builder.setOnCancelListener(new DialogDismissListener(this));
			AlertDialog trackInfoDialog = builder.create();
			dialog = trackInfoDialog;
			break;
			
		case DIALOG_FETCHING_TRACK_INFO:
			ProgressDialog sb = new ProgressDialog(this);
			dialog = sb;
			sb.setMessage(getString(R.string.getting_track_info));
			sb.setIndeterminate(true);
		    sb.setOnCancelListener(new CancelLoadListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getSupportMenuInflater();

		// Add the track-specific menu options.
		mi.inflate(R.menu.audio_list_options_menu, menu);
		
		// Set up the share menu item.
		if (shareMenuEnabled) {
			// The share provider gets its intent when the menu is built, so it shares the track
			// that is current at that moment.
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					// ShareActionProvider keeps its share history in this file.
					provider.setShareHistoryFileName("share_history.xml"); 
				    provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Add the Refresh menu item (which may be removed below) and the rest of
		// the menu items.
		mi.inflate(R.menu.default_options_menu, menu);
		
		// needRefreshAction is set only for an expandable playlist. The item is kept so
		// showRefreshProgress can swap in a spinner, and a spinner requested before the menu
		// existed is shown now.
		if (needRefreshAction) {
			
			// Save the Refresh menu item so we can show the progress spinner
			// when we need to refresh the playlist.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}

		} else {

			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);

		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		PlayerLifecycle.onDestroy(this);
		super.onDestroy();
		
		// cancel(true) interrupts the fetch, and AsyncTask then skips its onPostExecute.
		if (streamTask != null) {
			streamTask.cancel(true);
			streamTask = null;
		}

		pendingItem = null;
		audioService = null;
		// Dropping the drawables lets the background image go with the activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		
		// Add the adjustment to the position that's passed in here.
		final int index = position + listOffset;
		
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				processed = true;
				break;
				
			case R.id.refresh:
				// The list position is saved first, so updateListView can restore it when the
				// expanded playlist arrives.
				savePosition();
				expandPlaylist();
				processed = true;
				break;

			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);	
				processed = true;
				break;
	        
			case R.id.shuffle_mode_on:
				// The shuffle entries leave processed false, so after the mode change the item
				// also goes to ActionBarHelper and super.
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				processed = false;
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				processed = false;
				break;

			case R.id.repeat_mode_off:
				// Repeat changes need a playlist; without one, the item goes to the default
				// handling.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null && playlist.getCurrentIndex() != -1) {
					// Converts the playlist index back to a list row by subtracting listOffset.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				processed = true;
				break;
				
			default:
				break;
		}

		// Unprocessed items try ActionBarHelper first, and super only if ActionBarHelper does not
		// handle them.
		return (processed ? true : ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause() {
		PlayerLifecycle.onPause(this);
		super.onPause();
		// Saving on pause keeps the scroll position for updateListView after a restart or a
		// playlist reload.
		savePosition();
	    // retainingInstance is true only from onRetainNonConfigurationInstance until the next
	    // onPause.
	    retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Filled only when showingTrackInfo is set and the view exists. Each of the five
			// sections below shows its heading, divider and text when its value is non-empty, and
			// hides all three otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				// Reset the title.
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					// An empty title shows the no-title text instead of a blank row.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Reset the artist name.
				View vSep = trackInfoView.findViewById(R.id.artist_heading);
				View hSep = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (vSep != null) {
						vSep.setVisibility(View.VISIBLE);
					}
					if (hSep != null) {
						hSep.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (vSep != null) {
						vSep.setVisibility(View.GONE);
					}
					if (hSep != null) {
						hSep.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				// Reset the album name.
				vSep = trackInfoView.findViewById(R.id.album_heading);
				hSep = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (vSep != null) {
						vSep.setVisibility(View.VISIBLE);
					}
					if (hSep != null) {
						hSep.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (vSep != null) {
						vSep.setVisibility(View.GONE);
					}
					if (hSep != null) {
						hSep.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				// Reset the year.
				vSep = trackInfoView.findViewById(R.id.year_heading);
				hSep = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (vSep != null) {
						vSep.setVisibility(View.VISIBLE);
					}
					if (hSep != null) {
						hSep.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (vSep != null) {
						vSep.setVisibility(View.GONE);
					}
					if (hSep != null) {
						hSep.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				// Reset the shoutcast info.
				vSep = trackInfoView.findViewById(R.id.shoutcast_heading);
				hSep = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (vSep != null) {
						vSep.setVisibility(View.VISIBLE);
					}
					if (hSep != null) {
						hSep.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (vSep != null) {
						vSep.setVisibility(View.GONE);
					}
					if (hSep != null) {
						hSep.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				// Reset the description.
				vSep = trackInfoView.findViewById(R.id.description_heading);
				hSep = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (vSep != null) {
						vSep.setVisibility(View.VISIBLE);
					}
					if (hSep != null) {
						hSep.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						// Restore the saved scroll position.
						final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Post this action because ScrollView doesn't allow calling
							// scrollTo() during the initial layout pass.
							sv.post(new ScrollRunnable(this, sv));
						}
					}
				} else {
					if (vSep != null) {
						vSep.setVisibility(View.GONE);
					}
					if (hSep != null) {
						hSep.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_FETCHING_TRACK_INFO) {
			// Copied to a local, so the checks below use one value even if the field is cleared
			// meanwhile.
			final AudioItem item = pendingItem;
			if (item != null) {
				// A live stream whose URI matches lastHtml gets an empty result at once; any other
				// starts a TrackMetadataTask, and its listener delivers the result.
				if (item.getType().isLiveStream()) {
					// Live stream: fetch the stream's metadata, unless the page is
					// the one that already failed.
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						PlaybackListener listener = new PlaybackListener(this, item);
						TrackMetadataTask task = new TrackMetadataTask(listener);
						streamTask = task;
						task.execute(item.getUri());
					} else {
						postTrackInfo(item, PlaybackResult.empty());
					}
				} else {
					pendingItem = item;
					MetadataCallback callback = new MetadataCallback(this, item);
					// Asset files are opened under the playlist folder: folder a and URI b.mp3
					// give a/b.mp3, while a null or empty folder leaves b.mp3 alone.
					if (item.isAsset()) {
						// Read the metadata from the file in the assets.
						MetadataTask task = new MetadataTask(callback);
						streamTask = task;
						try {
							String suffix = item.getUri();
							// A dialog restored before the playlist has loaded tries the bare URI; its failure
							// shows the item's own info.
							String folder = (playlist != null) ? playlist.getFolder() : null;
							String path = ((folder == null) || "".equals(folder) ? suffix : folder + "/" + suffix);
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(afd);
						} catch (IOException e) {
							// A failed open clears the fetch state and posts the item's own
							// details instead.
							e.printStackTrace();
							
							streamTask = null;
							pendingItem = null;
							
							if (handler != null) {
								handler.post(new ShowDetailsRunnable(this, item));
							}
						}
					} else {
						// Read the metadata from the remote file.
						StreamTrackInfoTask task = new StreamTrackInfoTask(callback);
						// Remote files go to StreamTrackInfoTask with the item's URI.
						streamTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no pending item there is nothing to fetch, so the error runnable is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Check the playlist-mode options menu item.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		// Check marks are set from the stored preferences each time the menu opens, so they also
		// follow changes made through the indicator taps.
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder playMode = getPlaylistMode();
				item = subMenu.findItem(playMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		// Check the repeat-mode options menu item.
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatItemId;
				switch (repeatMode) {
				case OFF:
					repeatItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatItemId = R.id.repeat_mode_off;
					break;
				}
				item = subMenu.findItem(repeatItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: status EXPANDED runs the expansion again, and
		// SAVED reloads the saved file with the one-day age. Other statuses do nothing.
		if (playlistIsExpandable) {
			
			PlayerLifecycle.onRestart();
			CacheError status = Audio163687_PlaylistManager.getStatus(this);
			if (status == CacheError.EXPANDED) {
				expandPlaylist();
			} else if (status == CacheError.SAVED) {
				startPlaylistLoad(PLAYLIST_MAX_AGE_MILLIS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Stored here and applied in onResume.
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restore the scroll position when coming back.
		if (listState != null) {
			// Applied once and then cleared, so a later resume does not jump back.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		PlayerLifecycle.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Save scroll position.
		listState = getListView().onSaveInstanceState();
		// listState also stays in the field, so a resume without recreation applies it as well.
		outState.putParcelable(LIST_STATE_KEY, listState);

		// See if we were getting track info.
		if (pendingItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
		}
		
		// Remember the page that was last checked, so a rotation doesn't make
		// the dialog fetch the metadata again.
		outState.putString(LAST_BAD7_HTML_KEY, lastHtml);

		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		
		// The scroll offset is read from the live dialog only while it shows; otherwise the key is
		// left out and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				// Remember the new scroll position.
				trackInfoScrollY = v.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);			
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

		outState.putBoolean(SHOW_REFRESH_PROGRESS_WHEN_READY_KEY, startProgressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY,playlistIsExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	/*
	 * Binds to the AudioService and registers the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		PlayerLifecycle.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playbackType = PodcastPreferences.getPlayerType(this);

		// Binds once per start. The player bind uses the START action with player type 0, and the
		// cache service is bound alongside it.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			final Intent i = new Intent("com.SoltaNix.Passaros.Coleiro.femea.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.PLAYER_TYPE", 0);
			bindService(i, playerConnection, BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		
		// Set up a receiver for AudioService notifications.
		if (audioServiceReceiver == null) {
			// AudioServiceReceiver handles the player's state, text, position, track and error
			// broadcasts.
			IntentFilter intentFilter = new IntentFilter("com.SoltaNix.Passaros.Coleiro.femea.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		// Create a receiver so we're notified about updated playlists.
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Brings the controls in line with the service's state; while the service is not yet
		// bound, this disables the seek bar.
		updatePlayerUi();
	}

	/*
	 * Saves the playlist if needed, unbinds from the service and unregisters
	 * the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist that the manager does not report as saved is saved before the
		// activity leaves the screen.
		if (playlistIsExpandable && !Audio163687_PlaylistManager.isSaved(this)) {
			savePlaylist();
		}
		
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		// Unbinds whenever a bind was issued, connected or not, and resets both flags so the next
		// onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

    	// Reset the UI pointers.
    	trackTitle = null;
    	// Cleared views are looked up again on next use, and a null trackTitle also makes
    	// updatePlayerUi reload the title.
    	seekBar = null;
	    
	    // Remove the indeterminate progress icon if it's running.
        hideRefreshProgress();
		PlayerLifecycle.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	/*
	 * Shows the current playback time.
	 */
	final void setCurrentTime(String position) {

		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrent != null) {
			timeCurrent.setText(position);
		}
	}

	final void expandPlaylist() {
		// Builds a playlist with only the name, expansion and modes, hands it to the manager
		// through its static setPlaylist, then sends the resource array IDs and file name with
		// SAVE_AFTER_EXPANDING true. The PLAYLIST_EXPANDED broadcast brings the filled list back
		// to PlaylistManagerReceiver.
		final Intent intent = new Intent("com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio163687_PlaylistManager.class);
		
		final Playlist tempPlaylist = new PlaylistExpander(this)
			.setName("Audio163687/playlist_635155_341420_163687")
			.setExpansion(PlaylistExpansion.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setActivityClassName(getClass().getName())
			.build();
		if (tempPlaylist != null) {
			Audio163687_PlaylistManager.setPlaylist(tempPlaylist);
			
			intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILES_RES_ID", R.array.Audio163687_track_files);
			intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio163687_track_titles);
			intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio163687_track_descriptions);
			intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio163687_track_types);
			intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME", "Audio163687_playlist.json");
			intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			// The spinner stays until PLAYLIST_EXPANDED, an ERROR_EXPANDING status or onStop hides
			// it.
			showRefreshProgress();
		} else {
			// A failed build leaves the current playlist in place and shows it again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	// The activity saves its list state while in background.
	private Parcelable listState;

	/*
	 * State of the refresh action, saved in the Bundle.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * startProgressWhenReady remembers a spinner request made before refreshMenuItem existed, and
	 * needRefreshAction decides whether the refresh item is kept. Both survive rotation in the
	 * Bundle.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	
	/**
	 * statusText is stored even when the view is missing, so onSaveInstanceState can restore the
	 * title later.
	 */
	final void setTrackTitle(String title) {
		// Save the current state.
		statusText = title;
		
		if (trackTitle == null) {
			trackTitle = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(title);
		}
	}
	
	// For saving the list view state.
	private static final String LIST_STATE_KEY = "listState";

	// Keys for the saved instance state.
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	/**
	 * Each value onSaveInstanceState writes under these keys is read back in onCreate, except the
	 * list state, which onRestoreInstanceState reads.
	 */
	private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String SHOW_REFRESH_PROGRESS_WHEN_READY_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";
	
	// The amount of time to wait before updating the playback information.
	static final long ONE_SECOND_MILLIS = 1000L;
	
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	
	private boolean retainingInstance;
	
	/**
	 * Keys in the activity-private preferences that savePosition writes and updateListView reads.
	 */
	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String LIST_TOP_KEY = "listTop";
	
	private static boolean defaultEnabled = true;
	
	// Preference keys for the shuffle and repeat modes.
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	/**
	 * Keys in the shared AudioActivity preferences file, whose values are enum names.
	 */
	private static final String REPEAT_MODE = "REPEAT_MODE";
	
	final RepeatMode getRepeatMode() {
		// Get the repeat mode from the preferences. Repeat is
		// saved across instances.
		RepeatMode state = null;
		// An unset key defaults to OFF, and a stored value that is not a RepeatMode name makes
		// valueOf throw. valueOf never returns null, so the playlist and service fallbacks below
		// run only when no preferences object comes back.
		SharedPreferences prefs = getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String value = prefs.getString(REPEAT_MODE, RepeatMode.OFF.name());
			state = RepeatMode.valueOf(value);
		}
		if (state == null) {
			if (playlist != null) {
				state = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					state = audioService.getRepeatMode();
				} else {
					state = RepeatMode.OFF;
				}
			}
		}
		return state;
	}

	final PlayOrder getPlaylistMode() {
		// Get the shuffle mode from the preferences. Shuffle is
		// saved across instances.
		PlayOrder state = null;
		// Same rules as getRepeatMode, with SEQUENTIAL as the default.
		SharedPreferences prefs = getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String value = prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
			state = PlayOrder.valueOf(value);
		}
		if (state == null) {
			if (playlist != null) {
				state = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					state = audioService.getPlayOrder();
				} else {
					state = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return state;
	}

	private void savePosition() {
		// Store the list position and the playlist state as preferences.
		
		// Save the index and top position
		int position = getListView().getFirstVisiblePosition();

		// This is the offset of the first visible item. Save it, too.
		View v = getListView().getChildAt(0);
		// The first visible row and the pixel top of its view together pin the scroll: row 12 with
		// top -30 means row 12 sits 30 pixels above the list top. An empty list saves 0.
		int top = (v == null ? 0 : v.getTop());
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX_KEY, position);
				editor.putInt(LIST_TOP_KEY, top);
				if (playlist != null) {
					// The playlist's player state name and current index go into the same
					// preferences.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	// The row last chosen for playing, which a stopped player service takes as its current track.
	private static int selectedIndex = -1;

	/**
	 * Static, so it can be read without an activity instance; it is -1 until the first call to
	 * playTrack.
	 */
	static int getSelectedIndex() {
		return selectedIndex;
	}

	/*
	 * Plays the first track when the service connects after a refresh asked for it, unless the
	 * service is busy with this playlist.
	 */
	void startPendingPlayback() {
		// audioService and playlist are used without checks, so callers must have both. The
		// condition is the same as in updateListView: stopped, or paused on another playlist.
		if (audioService.isStopped() || audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist())) {
			playTrack(0);
		}
	}

	void clearPendingAutoPlay() {
		pendingAutoPlay = false;
	}

	/*
	 * Restarts the task that brings the cache entries of the playlist up to date.
	 */
	void refreshCacheStates() {
		// The old task is cancelled before a new one starts, so two never run together. The
		// activity is set before execute so the task can reach it.
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
		}
		backgroundTask = new CacheRefreshTask();
		backgroundTask.activity = this;
		backgroundTask.execute();
	}

	void onCacheServiceLost() {
		// Drops the lost service and the cache task along with it.
		audioCacheService = null;
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
	}

	void clearMetadataTask() {
		streamTask = null;
	}

	void clearPendingItem() {
		pendingItem = null;
	}

	// A newly filled track info dialog starts at its top.
	void resetInfoScrollY() {
		trackInfoScrollY = 0;
	}

	// Nothing more is needed once the track info is shown.
	void onTrackInfoShown(String uri) {
	}

	/*
	 * Returns true if the player service is playing this activity's playlist.
	 */
	final boolean isPlayingPlaylist() {
		// False when either side is missing.
		return (audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	private Intent createShareIntent() {
		String listeningText = "";
		// A prepared service supplies the text: its now-playing text, unless that is the no-track
		// text, followed by the current item's URI. Without a prepared service, the local current
		// item is described by getListeningText.
		if (audioService != null && audioService.isPrepared()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0
					&& !trackName.equals(getString(R.string.no_track))) {
				listeningText = getString(R.string.listening_to, trackName);
			}
			AudioItem playItem = audioService.getCurrentItem();
			if (playItem != null) {
				if (playItem.hasUri()) {
					listeningText += (listeningText.length() > 0 ? " " : "") + playItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listeningText = getListeningText(playlist.getCurrentItem());
		}
		// Example: nothing prepared and no current index gives the listening-to text with the app
		// title.
		if (listeningText.length() == 0) {
			listeningText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
	    return shareIntent;
	}

	private void showRefreshProgress() {
		// If the refresh item does not exist yet, the request is remembered and honoured in
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared in every case, so a pending request cannot show a spinner later.
		startProgressWhenReady = false;
	}

	private void hideLoadingIndicator() {
		// Stopping the blink may leave the time hidden, so it is made visible again; this is
		// skipped while timeCurrent has not been found.
		if (loadingIndicator != null && timeCurrent != null) {
			loadingIndicator.stopBlinking();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	void showLoadingIndicator() {
		if (loadingIndicator != null) {
			loadingIndicator.startBlinking();
		}
	}

	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The time text goes back to 0:00 along with the bar.
		setCurrentTime("0:00");
	}

	private void updateModeIcons() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Updates the seek bar, the time texts and the play/pause buttons from the
	 * state of the player service.
	 */
	final void updatePlayerUi() {

		// Looked up every time, because onStop clears the cached seek bar.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			
			// The controls are live only when the service plays this activity's playlist;
			// otherwise the bar is disabled.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				
				if (audioService.isPrepared()) {
					
					// The maximum is the service's duration, and positions from the service are
					// set on the same scale.
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitle == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int currentTime = audioService.getPosition();
					// A position or duration of -1 shows 0:00.
					if (currentTime != -1) {
						seekBar.setProgress(currentTime);
						setCurrentTime(TimeFormatter.format(currentTime));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					// While playing, progressUpdater is posted one second later to move the bar;
					// nothing is posted while paused.
					if (audioService.isPlaying()) {
						// Keep the seek bar moving while playing.
						seekBar.postDelayed(progressUpdater, ONE_SECOND_MILLIS);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				// A new listener is set on each refresh.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

				updatePlayPauseButtons(audioService.isPlaying());

			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/*
	 * Asks the playlist manager to save the playlist.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.action.SAVE", null, this, Audio163687_PlaylistManager.class);
		intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME", "Audio163687_playlist.json");
		// The playlist goes to the manager through its static setPlaylist before the SAVE intent,
		// which carries only the file name.
		Audio163687_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio163687 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

	/*
	 * Updates the player UI from the broadcasts of the AudioService.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Audio163687 activity;

		public AudioServiceReceiver(Audio163687 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored while the service is on another playlist or either side is
			// missing.
			final String action = intent.getAction();
			
			// Only broadcasts about this activity's playlist matter.
			if (!activity.isPlayingPlaylist()) {
				return;
			}

			if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.STATE_CHANGED".equals(action)) {
				final String playerStateName = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.STATE");
				// valueOf throws if the STATE extra is missing or is not a PlayerState name.
				final PlayerState playerState = PlayerState.valueOf(playerStateName);
				switch (playerState) {
				// Preparing shows the pause button and zeroes the bar and time before playback
				// starts.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.hideLoadingIndicator();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				// Stopped resets the bar and clears the title unless the title already reads no
				// track.
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.hideLoadingIndicator();
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				// Playing does a full refresh, which also restarts the one-second progress posts.
				case Playing:
					activity.updatePlayerUi();
					activity.updatePlayPauseButtons(true);
					activity.hideLoadingIndicator();
					break;

				// Paused shows the play button and starts blinking the current time.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.showLoadingIndicator();
					break;
					
				default:
					break;
				}

				// Update the check mark on the list.
				final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				// The adapter redraws after each state change, so the row marks follow the player.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.POSITION_CHANGED".equals(action)) {
				// Update the seek bar to where we are in the track.
				if (activity.seekBar != null) {
					// A missing position extra reads as 0.
					final int position = intent.getIntExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}

			} else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Update the "Now Playing" text. An empty text becomes "No track"; while
				// stopped, any other text is cleared.
				String nowPlayingText = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.NOW_PLAYING_TEXT");
				// Example: while stopped with the title Song, an incoming text X becomes empty;
				// while playing, X is shown as it is.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);

			} else if ("com.SoltaNix.Passaros.Coleiro.femea.broadcast.ERROR".equals(action)) {
				final String errorMessage = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.ERROR_MESSAGE");
				// An error message replaces the title; a missing message leaves the title
				// unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
		
	}

	/*
	 * Receives the results of the playlist manager and updates the activity's
	 * playlist and UI.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		
		final Audio163687 activity;
		
		public PlaylistManagerReceiver(Audio163687 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Taken before the playlist is replaced: true when the service has no playlist or
				// holds the same playlist as the old local copy.
				final boolean wasPlaying = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				
				// Capture repeat and shuffle modes from the activity.
	    		final RepeatMode repeatMode = activity.getRepeatMode();
	    		// The stored modes override whatever the loaded playlist carries.
	    		final PlayOrder playlistMode = activity.getPlaylistMode();
				
				// We loaded a new playlist. If we already have a valid one, we replace it.
				final Playlist newPlaylist = Audio163687_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playlistMode);
					// The new list is synced to the service, shown, given its mode icons and saved
					// back through the manager, in that order.
					activity.syncServicePlaylist(activity.playlist);
	    			activity.updateListView(activity.getListView());
	    			activity.updateModeIcons();
	    			activity.savePlaylist();
	    			// If the service was on the old playlist, it is handed the new one again and
	    			// refreshed, so both sides hold the same object.
	    			if (wasPlaying) {
	    				activity.audioService.setPlaylist(activity.playlist);
	    				activity.audioService.refreshPlaylist();
	    			}
	    			
	    			activity.updatePlayerUi();
	    			// A player paused on this playlist gets its time blinking again.
	    			if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
	    				activity.showLoadingIndicator();
	    			}
				}
			} else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be loaded, so build it again.
				activity.expandPlaylist();
			} else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same replacement as for a loaded playlist but without the save, since
				// expandPlaylist already asked the manager to save after expanding.
				final boolean wasPlaying = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				
				// Capture repeat and shuffle modes from the activity.
	    		final RepeatMode repeatMode = activity.getRepeatMode();
	    		final PlayOrder playlistMode = activity.getPlaylistMode();
				
				final Playlist newPlaylist = Audio163687_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
	    			activity.updateListView(activity.getListView());
	    			activity.updateModeIcons();
	    			if (wasPlaying) {
	    				activity.audioService.setPlaylist(activity.playlist);
	    				activity.audioService.refreshPlaylist();
	    			}
				}
				// The spinner is hidden even when no playlist came back.
				activity.hideRefreshProgress();
			} else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String playlistStatusName = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.STATUS");
				if (playlistStatusName != null) {
					// valueOf throws on an unknown status name. Only ERROR_EXPANDING stops the
					// spinner; other statuses change nothing here.
					final CacheError playlistStatus = CacheError.valueOf(playlistStatusName);
					switch (playlistStatus) {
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

	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Audio163687 activity;
		
		public SetRingtoneReceiver(Audio163687 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!"com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.ERROR".equals(action);
			}
		}
		
	}
}
