/*
 * Audio player screen: a list activity that shows a playlist and steers a separately running
 * AudioService by starting it with action intents. It also binds that service and
 * AudioCacheService to read their state directly. onCreate either asks Audio163691_PlaylistManager
 * to load a saved playlist or builds one from resource arrays; the manager answers by broadcast,
 * and PlaylistManagerReceiver installs the result here and in the service. onStart binds the
 * services and registers three receivers, and onStop saves, unbinds and unregisters, so these
 * links exist only while the activity is started. Shuffle and repeat choices live in shared
 * preferences and are pushed to both the local and the service playlist.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

public class Audio163691
    extends SherlockListActivity
    implements View.OnClickListener {
  /**
   * Name given to each playlist this activity builds, both in onCreate and in expandPlaylist.
   */
  private static final String PLAYLIST_ID = "Audio163691/playlist_635155_341420_163691";
  /**
   * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and onStart and the share
   * fallback text reuse it.
   */
  int themeId = -1;
  /**
   * Refreshed from PodcastPreferences on every onStart.
   */
  private PlayerType streamType = PlayerType.STREAM;
  /**
   * True when the track resources allow expansion. It decides whether onCreate loads or builds the
   * playlist, whether onRestart reloads it and whether onStop saves it, and it is kept across
   * recreation in the saved state.
   */
  private boolean playlistIsExpandable;
  /**
   * A stream URI for which a metadata fetch is not retried; differsFromLastBadHtml compares
   * against it. Being volatile, a write from another thread becomes visible to the UI thread
   * without locking.
   */
  volatile String lastBadHtml;
  /**
   * The running track-info loader, kept so onDestroy can cancel it; null when none is running.
   */
  AsyncTask metadataTask;
  /**
   * The trackInfo fields below hold the text of dialog 2. setTrackInfo fills them, and
   * onSaveInstanceState and onCreate carry them across recreation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Vertical scroll of the track info dialog, read from its scroll view in onSaveInstanceState and
   * restored after layout.
   */
  int trackInfoScrollY;
  /**
   * The item whose info is being fetched. It is non-null while dialog 3 is loading and is saved so
   * that a recreated activity can restart the request.
   */
  AudioItem pendingTrackItem;
  /**
   * Content of dialog 2, inflated in onCreateDialog and filled in onPrepareDialog.
   */
  private View trackInfoView;
  // Playlist
  Playlist playlist;
  /**
   * Set in onRetainNonConfigurationInstance and cleared in onPause.
   */
  private boolean configurationChanging;
  /**
   * When set, updateListAdapter starts track 0 once both the playlist and the service exist, then
   * clears it; onCreate resets it to false.
   */
  boolean pendingAutoPlay;
  /**
   * List scroll state carried from onRestoreInstanceState to onResume, then dropped.
   */
  private Parcelable listState;
  /**
   * Cache-status task; refreshCacheStates cancels the previous one before starting a new one, and
   * onStop cancels it.
   */
  private CacheStatusTask pendingTask;
  private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
  /**
   * Looked up again in updateSeekBar and cleared in onStop, so code outside those methods checks
   * it for null.
   */
  SeekBar seekBar;
  /**
   * Created on the first showToast call and reused afterwards with only its text changed.
   */
  private Toast toast = null;
  // AudioService
  AudioService audioService;
  /**
   * bindRequested is set whenever bindService is called and keeps onStart from binding twice;
   * onStop unbinds if either flag is set and clears both.
   */
  boolean serviceBound = false;
  AudioCacheService audioCacheService;
  private boolean bindRequested = false;
  /**
   * Switches for the context menu entries and the share action; all start true and nothing in this
   * class changes them.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean showShareAction = true;
  /**
   * Set in onCreateOptionsMenu. While it is null, showRefreshProgress only records the request in
   * showProgress.
   */
  private MenuItem refreshMenuItem;
  boolean blinkVisible = false;
  /**
   * Added to adapter positions to get playlist indexes; it is not assigned in this class, so it
   * stays 0 and rows map one to one onto tracks.
   */
  private int listOffset;
  /**
   * Created with the activity on its thread, so runnables posted to it run on the UI thread.
   */
  private final Handler handler = new Handler();
  private ImageView backgroundImage;
  private static boolean defaultEnabled = true;
  /**
   * Display rotation recorded at the end of onCreate; -1 until then.
   */
  private int displayRotation = -1;
  /**
   * Connection callbacks for the player and cache services; the same instances are passed to bind
   * and unbind.
   */
  private ServiceConnection playerConnection = new PlayerAudioConnection(this);
  private ServiceConnection cacheServiceConnection = new PlayerCacheConnection(this);
  /**
   * Each receiver is non-null exactly while it is registered: onStart creates and registers it,
   * and onStop unregisters it and sets it to null.
   */
  private Audio163691$AudioServiceReceiver audioServiceReceiver;
  private Audio163691$SetRingtoneReceiver setRingtoneReceiver;
  private Audio163691$PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * Makes the elapsed time blink while playback is paused.
   */
  ProgressHelper progressIndicator = new ProgressHelper(new PlayerTimeBlinker(this));
  /**
   * Posted on the seek bar one second after updateSeekBar when the service is playing.
   */
  Runnable positionUpdater = new PlayerPositionUpdater(this);
  TextView timeCurrentView;
  private TextView timeTotalView;
  private TextView trackTitleView;
  boolean cacheBound;
  /**
   * Last text passed to setTrackTitle. The service receiver compares it with the no_track string,
   * and it is saved across recreation.
   */
  String statusText;
  AsyncTask pendingListener;
  /**
   * A pending request to show the refresh spinner, applied once the refresh menu item exists.
   */
  private boolean showProgress;
  /**
   * Whether onCreateOptionsMenu keeps the refresh item; it is saved across recreation.
   */
  private boolean needRefreshAction;
  private ImageButton playButton;
  private ImageButton pauseButton;
  boolean showingTrackInfo;

  /**
   * Builds the "listening to" text: title, then album, year and shoutcast in parentheses joined by
   * ", ", then the URI if the item has a web page. Without a title only the URI is used; with
   * neither, or a null item, the result is empty.
   */
  private String describeNowPlaying(AudioItem current) {
    String text = "";
    if (current != null) {
      String title = current.getTitle();
      if (title != null && title.length() > 0) {
        text = title;

        String album = current.getAlbum();
        String year = current.getYear();
        // The artist fills the third slot in the parentheses.
        String shoutcast = current.getArtist();
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        boolean hasShoutcast = shoutcast != null && shoutcast.length() > 0;
        // Example: title "Song", album "A", no year, artist "X" and a URI u give "Song (A, X) u",
        // which is then wrapped in the listening_to format.
        if (hasAlbum || hasYear || hasShoutcast) {
          text += " (";
          if (hasAlbum) {
            text += album;
            if (hasYear) {
              text += ", " + year;
            }
            if (hasShoutcast) {
              text += ", " + shoutcast;
            }
          } else if (hasYear) {
            text += year;
            if (hasShoutcast) {
              text += ", " + shoutcast;
            }
          } else if (hasShoutcast) {
            text += shoutcast;
          }
          text += ")";
        }
        // The URI is appended after a space only when the item reports hasUri().
        if (current.hasUri()) {
          if (text.length() > 0) {
            text += " ";
          }
          text += current.getUri();
        }
      } else {
        String url = current.getUri();
        if (url != null && url.length() > 0) {
          text = current.getUri();
        }
      }
    }

    // Empty text is returned as it is, so callers can detect that there is nothing to show and
    // pick their own fallback.
    return (text.length() == 0) ? text : getString(R.string.listening_to, text);
  }

  /**
   * Sets the given track as ringtone, notification sound or alarm sound.
   */
  private void setAsRingtone(int position, int which) {

    // Nothing is attempted unless external storage is mounted. The toast names the sound type
    // through getRingtoneTypeName, which accepts only the three RingtoneManager types.
    final String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state) == false) {
      Toast.makeText(this,
                     getString(R.string.unable_to_set_no_external_storage,
                               getRingtoneTypeName(which)),
                     Toast.LENGTH_LONG).show();
      return;
    }

    if (playlist != null) {
      AudioItem item = null;
      // An out-of-range position leaves item null and ends in the could-not-get-item toast.
      if (playlist.isValidIndex(position)) {
        item = playlist.getItem(position);
      }
      if (item != null) {
        // Live streams cannot become ringtones, notification sounds or alarm sounds.
        if (item.getType().isLiveStream()) {
          // Live stream:
          Toast.makeText(this,
                         getString(R.string.unable_to_set_live_stream,
                                   getRingtoneTypeName(which)),
                         Toast.LENGTH_LONG).show();
        } else {
          boolean telephonyFound = hasTelephony();
          // The call ringtone is refused on devices without telephony; notification and alarm
          // sounds still go through.
          if (telephonyFound == false && which == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this,
                           R.string.unable_to_set_ringtone_on_wifi,
                           Toast.LENGTH_LONG).show();
          } else {
            // The work happens in SetRingtoneService: the item, the playlist folder and the sound
            // type travel as extras, and the service's broadcasts reach SetRingtoneReceiver.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.RINGTONE_TYPE", which);
            startService(intent);
          }
        }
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

  /**
   * Asks the playlist manager to load the saved playlist file.
   *
   * @param minimumAgeInMilliseconds The maximum age passed to the playlist manager
   */
  private void loadPlaylist(long minimumAgeInMilliseconds) {
    // Asks the manager to read Audio163691_playlist.json. onCreate passes 0 while track info is
    // pending or shown and 86400000 (24 hours) otherwise, and onRestart passes 86400000. The
    // answer is handled by PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
    Intent intent = new Intent("com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.action.LOAD",
                               null, this, Audio163691_PlaylistManager.class);
    intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME", "Audio163691_playlist.json");
    intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.MAX_AGE_MILLISECS", minimumAgeInMilliseconds);
    startService(intent);
  }

  /**
   * Updates the list adapter's underlying playlist reference.
   */
  void updateListAdapter(ListView listView) {
    if (listView != null) {
      // The first call creates the PlaylistAdapter; later calls only swap its playlist, so the
      // list keeps one adapter.
      if (getListAdapter() == null) {
        PlaylistAdapter adapter = new PlaylistAdapter(this,
                                                      playlist,
                                                      R.layout.audio_list_row_audio163691);
        setListAdapter(adapter);
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      // Restores the scroll saved by saveListPosition in the activity's private preferences; with
      // nothing saved it goes to row 0 with offset 0.
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        ListView lv = getListView();
        lv.setSelectionFromTop(index, top);
      }

      // Auto-play starts track 0 only if the service is stopped, or paused on a different
      // playlist, so a paused session of this playlist is not restarted. The flag is cleared
      // either way once the playlist and the service exist.
      if (pendingAutoPlay && playlist != null && audioService != null) {
        final Playlist servicePlaylist = audioService.getPlaylist();
        final boolean equal = playlist.isSamePlaylist(servicePlaylist);
        if (audioService.isStopped() ||
            (audioService.isPaused() && equal == false)) {
          int listPosition = 0;
          playTrack(listPosition);
        }
        pendingAutoPlay = false;
      }
    }
  }

  /**
   * Fills the track info fields from the item and its stream metadata.
   */
  final void setTrackInfo(AudioItem item, PlaybackResult result) {
    // empty() is compared by reference, so the shared empty result takes the plain branch.
    if (result != null && result != PlaybackResult.empty()) {
      String newline = System.getProperty("line.separator");
      // With a song title from the stream, the dialog title becomes the item title, a blank line,
      // then the song title.
      if (result.getSongTitle().length() > 0) {
        trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
      } else {
        trackInfoTitle = item.getTitle();
      }
      // Stream statistics become five lines: online or offline (any non-zero status counts as
      // online), current and unique listeners, peak listeners, maximum listeners and bitrate.
      trackInfoShoutcast = new StringBuilder()
        .append(result.getStreamStatus() != 0
                ? getString(R.string.metadata_status_online)
                : getString(R.string.metadata_status_offline))
        .append(newline)
        .append(getString(R.string.metadata_current_listeners,
                          Integer.valueOf(result.getCurrentListeners()),
                          Integer.valueOf(result.getUniqueListeners())))
        .append(newline)
        .append(getString(R.string.metadata_peak_listeners,
                          Integer.valueOf(result.getPeakListeners())))
        .append(newline)
        .append(getString(R.string.metadata_max_listeners,
                          Integer.valueOf(result.getMaxListeners())))
        .append(newline)
        .append(getString(R.string.metadata_bitrate,
                          Integer.valueOf(result.getBitrate())))
        .toString();
    } else {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    // Artist, album and year are always cleared, so onPrepareDialog hides those rows of dialog 2.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  /**
   * Clears the pending request and shows the track info on the UI thread.
   */
  void loadTrackInfo(AudioItem current, PlaybackResult result) {
    // Clearing both fields marks the request finished, so onSaveInstanceState stops storing the
    // item for a retry.
    metadataTask = null;
    pendingTrackItem = null;
    if (handler != null) {
      // The dialog update is posted to the handler, so it runs on the UI thread whichever thread
      // calls this.
      handler.post(new PlayerTrackReadyRunnable(this, current, result));
    }
  }

  /**
   * Sets the shuffle mode indicator.
   */
  void updateShuffleIndicator(PlayOrder order) {
    final ImageView img =
      (ImageView) findViewById(R.id.indicator_shuffle);
    if (img != null) {
      // Any order other than SHUFFLE shows the off icon.
      switch (order) {
        case SEQUENTIAL:
          img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
      }
    } else {
      // Can't find indicator.
    }
  }

  /**
   * Sets the shuffle mode via the AudioService, if there is one.
   */
  private void setPlaylistMode(PlayOrder order, String toastString) {
    // Update the local playlist reference:
    if (playlist != null) {
      // Choosing SHUFFLE reshuffles the local playlist on every call.
      playlist.setPlayOrder(order);
      if (order == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }
    // Update the AudioService:
    final Playlist servicePlaylist =
      (audioService != null) ? audioService.getPlaylist() : null;
    // The service's playlist gets the same order. It is reshuffled only when there is no local
    // playlist or hasSameOrder reports that its order differs from the local one.
    if (servicePlaylist != null) {
      servicePlaylist.setPlayOrder(order);
      if (order == PlayOrder.SHUFFLE) {
        if (playlist == null ||
            servicePlaylist.hasSameOrder(playlist) == false) {
          servicePlaylist.shuffle();
        }
      }
    }
    // Update the shuffle mode indicator:
    updateShuffleIndicator(order);
    // Save the user's setting so the next playlist will use it:
    final SharedPreferences settings =
      getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.AudioActivity", MODE_PRIVATE);
    if (settings != null) {
      final SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        // Stored as the enum name under PLAYLIST_MODE, which getPlaylistMode parses back with
        // valueOf; commit writes it before returning.
        editor.putString("PLAYLIST_MODE", order.name());
        editor.commit();
      }
    }
    // Show the toast for the user:
    if (toastString != null && toastString.length() > 0) {
      showToast(toastString);
    }
  }

  /**
   * Sets the repeat mode indicator.
   */
  void updateRepeatIndicator(RepeatMode mode) {
    final ImageView img =
      (ImageView) findViewById(R.id.indicator_repeat);
    if (img != null) {
      switch (mode) {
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
          img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
      }
    } else {
      // Can't find indicator.
    }
  }

  /**
   * Sets the repeat mode via the AudioService, if there is one.
   */
  private void setRepeatMode(RepeatMode mode, String toastString) {
    // Update the AudioService:
    if (audioService != null) {
      // Unlike shuffle, the repeat mode is given to the service itself rather than to its
      // playlist.
      audioService.setRepeatMode(mode);
    }
    // Update local playlist reference:
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    // Update the repeat mode indicator:
    updateRepeatIndicator(mode);
    // Save the user's setting so the next playlist will use it:
    final SharedPreferences settings =
      getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.AudioActivity", MODE_PRIVATE);
    if (settings != null) {
      final SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    // Show the toast for the user:
    if (toastString != null && toastString.length() > 0) {
      showToast(toastString);
    }
  }

  /**
   * Decides whether to show Play or Pause button.
   */
  void updatePlayPauseButtons(boolean isPlaying) {
    // Pause is shown only when playing and the service holds this activity's playlist, so playback
    // of another playlist leaves Play visible here.
    final boolean showPause =
      (isPlaying && isPlayingPlaylist()) ? true : false;

    // Update Play button visibility:
    if (playButton == null) {
      // Both buttons are looked up on first use and cached.
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (showPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    // Update Pause button visibility:
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  // The row last chosen for playing, which a stopped player service takes as its current track.
  private static int selectedPosition = -1;

  /**
   * Static, so the value is shared by all instances and outlives a recreated activity within the
   * process; -1 until a track is played.
   */
  static int getSelectedIndex() {
    return selectedPosition;
  }

  // The current time blinks while the player is paused.
  static void showLoadingIndicator(Audio163691 audio) {
    audio.progressIndicator.startBlinking();
  }

  /**
   * Plays the first track when the service connects after a refresh asked for it, unless the
   * service is busy with this playlist.
   */
  static void startPendingPlayback(Audio163691 audio) {
    // audioService and playlist are dereferenced without checks, so both must be set. The test is
    // the same stopped, or paused on another playlist, rule used in updateListAdapter.
    if (audio.audioService.isStopped()
        || (audio.audioService.isPaused() && !audio.playlist.isSamePlaylist(audio.audioService.getPlaylist()))) {
      audio.playTrack(0);
    }
  }

  static void clearPendingAutoPlay(Audio163691 audio) {
    audio.pendingAutoPlay = false;
  }

  /**
   * Runs on every connection to the player service: restarts the task that brings the cache
   * entries of the playlist up to date.
   */
  static void refreshCacheStates(Audio163691 audio) {
    // Only one CacheStatusTask runs per activity: the old one is cancelled, with interruption
    // allowed, before the new one receives the activity and starts.
    if (audio.pendingTask != null) {
      audio.pendingTask.cancel(true);
    }
    audio.pendingTask = new CacheStatusTask();
    audio.pendingTask.audio = audio;
    audio.pendingTask.execute();
  }

  static void clearCacheState(Audio163691 audio) {
    audio.audioCacheService = null;
  }

  static void clearTrackInfoTask(Audio163691 audio) {
    audio.metadataTask = null;
  }

  static void clearPendingItem(Audio163691 audio) {
    audio.pendingTrackItem = null;
  }

  // A newly filled track info dialog starts at its top.
  static void resetInfoScrollY(Audio163691 audio) {
    audio.trackInfoScrollY = 0;
  }

  // Nothing more is needed once the track info is shown.
  static void onTrackInfoShown(Audio163691 audio, String uri) {
  }

  /**
   * Tells whether the cache service already holds a file for the given track.
   */
  boolean isTrackCached(String uri) {
    // Checks the file at the path the cache service gives for the URI. The result is false when no
    // cache service is bound or the URI is null or empty.
    return audioCacheService != null &&
           uri != null &&
           uri.length() > 0 &&
           new File(audioCacheService.getPath(uri)).exists();
  }

  /**
   * Returns true only for a non-null value different from lastBadHtml, so null input gives false
   * and a null lastBadHtml lets any non-null value through. onPrepareDialog passes stream URIs.
   */
  boolean differsFromLastBadHtml(String html) {
    boolean result = false;
    if (html != null) {
      if (html.equals(lastBadHtml) == false) {
        // Safe to retry.
        result = true;
      }
    }

    return result;
  }

  /**
   * Starts playing the track at the specified position.
   */
  void playTrack(int listPosition) {
    // Recorded first, even when no service is bound yet.
    selectedPosition = listPosition;
    // Let the AudioService handle playback.
    if (playlist != null) {
      playlist.setCurrentIndex(listPosition);
    }
    // Requires the list adapter to be set; adapter positions and playlist indexes are the same
    // numbers here.
    AudioItem selected = (AudioItem) getListAdapter().getItem(listPosition);
    if (selected != null) {
      if (audioService != null) {
        // The service gets the activity's playlist before the play intent, so TRACK_INDEX refers
        // to positions in this playlist.
        audioService.setPlaylist(playlist);
        audioService.refreshPlaylist(); // Make sure we can (re)start.
        audioService.setAutoPlay(false);
        // Start the stream:
        Class<?> audioClass = audioService.getClass();
        // Playback is requested with startService and the action the service names, so the service
        // runs as a started service, apart from any binding.
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioClass);
        intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.TRACK_INDEX", listPosition);
        startService(intent);

        // Forces the track title to refresh:
        trackTitleView = null;

        // Make sure we are bound to the service:
        if (serviceBound == false) {
          // When not yet bound, the play intent is also used to bind; otherwise the seek bar is
          // refreshed at once.
          bindRequested = true;
          bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        } else {
          updateSeekBar();
        }
      } else {
        // No audio service.
      }
    } else {
      // Missing track/AudioItem.
    }
  }

  private void showToast(String text) {
    if (text != null && text.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(text);
        toast.show();
      }
    }
  }

  private String getRingtoneTypeName(int which) {
    switch (which) {
      case RingtoneManager.TYPE_RINGTONE:
        return getString(R.string.ringtone);
      case RingtoneManager.TYPE_NOTIFICATION:
        return getString(R.string.notification_sound);
      case RingtoneManager.TYPE_ALARM:
        return getString(R.string.alarm_sound);
      default:
        // Any type other than the three RingtoneManager constants throws; the context menu passes
        // only those three.
        throw new IllegalArgumentException("Invalid type: " + which);
    }
  }

  private void setTimeTotal(String totalTimeString) {
    // The view is looked up on first use and cached; if the layout lacks it, nothing is shown.
    if (timeTotalView == null) {
      timeTotalView = (TextView) findViewById(R.id.time_total);
    }
    if (timeTotalView != null) {
      timeTotalView.setText(totalTimeString);
    }
  }

  final void setTimeCurrent(String currentTimeString) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(currentTimeString);
    }
  }

  /**
   * Builds a new playlist with the current modes, publishes it through the manager's static
   * current playlist, then asks the manager service to expand it from the four resource arrays and
   * save it to Audio163691_playlist.json. The spinner shown here is hidden by
   * PlaylistManagerReceiver on PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
   */
  final void expandPlaylist() {
    // First, make sure the service is expanding the playlist:
    final Intent intent =
      new Intent("com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.action.EXPAND",
                 null, getApplicationContext(),
                 Audio163691_PlaylistManager.class);
    // Send the audio files and track titles and descriptions to the service.
    final Playlist newPlaylist =
      new PlaylistExpander(this).setName(PLAYLIST_ID)
      .setExpansion(PlaylistExpansion.AUTOMATIC)
      .setPlayOrder(getPlaylistMode())
      .setRepeatMode(getRepeatMode())
      .setActivityClassName(getClass().getName())
      .build();
    // The playlist is passed to the manager through the static setter, not in the intent; only the
    // resource ids and the file name travel as extras.
    if (newPlaylist != null) {
      Audio163691_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILES_RES_ID",
                      R.array.Audio163691_track_files);
      intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TITLES_RES_ID",
                      R.array.Audio163691_track_titles);
      intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                      R.array.Audio163691_track_descriptions);
      intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                      R.array.Audio163691_track_types);
      intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME",
                      "Audio163691_playlist.json");
      intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                      true);
      startService(intent);
      showRefreshProgress();
    } else {
      // If the build fails, the user is told and the list is refreshed with whatever playlist is
      // current.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateListAdapter(getListView());
    }
  }

  final void setTrackTitle(String title) {
    // statusText is kept even when the view is missing, so it is saved and can still be compared
    // later.
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    } else {
      // Can't find TextView
    }
  }

  /**
   * The stored preference, OFF when absent, comes first. The playlist, then the service, then OFF
   * are consulted only when no mode came from preferences.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode mode = null;
    final SharedPreferences prefs =
      getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      // valueOf throws if the stored name does not match a RepeatMode constant.
      mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getRepeatMode();
      } else if (audioService != null) {
        mode = audioService.getRepeatMode();
      } else {
        mode = RepeatMode.OFF;
      }
    }
    return mode;
  }

  final PlayOrder getPlaylistMode() {
    PlayOrder mode = null;
    final SharedPreferences prefs =
      getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      // Same lookup order as getRepeatMode, with SEQUENTIAL as the default.
      mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
                                               PlayOrder.SEQUENTIAL.name()));
    }
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getPlayOrder();
      } else if (audioService != null) {
        mode = audioService.getPlayOrder();
      } else {
        mode = PlayOrder.SEQUENTIAL;
      }
    }
    return mode;
  }

  private void saveListPosition() {
    // Stores the first visible row and its pixel offset, so updateListAdapter can restore the
    // scroll; with no child views the offset is 0.
    int index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    int top = view == null ? 0 : view.getTop();

    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        // Player state and current index are added only when a playlist exists.
        if (playlist != null) {
          // Save player state and track number:
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  final boolean isPlayingPlaylist() {
    // True when a service is bound and holds the same playlist as the activity; it says nothing
    // about whether audio is actually playing.
    return (audioService != null &&
            playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist()));
  }

  /**
   * Defaults to true: only a TelephonyManager reporting PHONE_TYPE_NONE makes it false, so a
   * missing manager counts as telephony.
   */
  private boolean hasTelephony() {
    boolean result = true;

    TelephonyManager tm =
      (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (tm != null &&
        tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
      // Device cannot be used for telephony.
      result = false;
    }

    return result;
  }

  /**
   * Builds a valid ACTION_SEND Intent that can be used to start a share activity.
   */
  private Intent buildShareIntent() {
    String text = "";
    // A prepared service supplies the text; otherwise the current item of the activity's playlist
    // is described. Example: service text "Song" and a URI u give the listening_to text for
    // "Song", then " u".
    if (audioService != null && audioService.isPrepared()) {
      String trackInfoTitle = audioService.getNowPlayingText();
      if (trackInfoTitle != null && trackInfoTitle.length() > 0 &&
          trackInfoTitle.equals(getString(R.string.no_track)) == false) {
        text = getString(R.string.listening_to, trackInfoTitle);
      }
      final AudioItem item = audioService.getCurrentItem();
      if (item != null && item.hasUri()) {
        // Append Web page URI to message:
        if (text.length() > 0) {
          text += " ";
        }
        text += item.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      text = describeNowPlaying(playlist.getCurrentItem());
    }
    if (text.length() == 0) {
      // Valid intent must have nonempty text string extra.
      text = getString(R.string.listening_to,
                       ActionBarHelper.getAppTitle(this, themeId));
    }
    // Built fresh on every call; onCreateOptionsMenu gives it to the share provider, and the share
    // menu item launches it directly.
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, text);

    return shareIntent;
  }

  /**
   * Showing progress needs the menu item, which exists only after onCreateOptionsMenu. Until then
   * showProgress remembers the request, and onCreateOptionsMenu calls this again.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem
      .setActionView(R.layout.actionbar_indeterminate_progress);
      showProgress = false;
    } else {
      // Can't show progress yet, so make a note to do it when menu is drawn.
      showProgress = true;
    }
  }

  /**
   * Also clears a request that has not been applied yet, so a later menu build shows no spinner.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    showProgress = false;
  }

  final void updateSeekBar() {
    // Looked up again on every call, because onStop clears the reference.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      // The bar is disabled unless the service holds this playlist.
      if (audioService != null && isPlayingPlaylist()) {
        seekBar.setEnabled(true);
        if (audioService.isPrepared()) {
          // The bar's range is the track duration and its progress the service position, in
          // whatever units the service reports; -1 from either shows 0:00.
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null) {
            // Show the track name if it's not already there:
            setTrackTitle(audioService.getNowPlayingText());
          }
          int pos = audioService.getPosition();
          if (pos != -1) {
            seekBar.setProgress(pos);
            setTimeCurrent(TimeFormatter.format(pos));
          } else {
            seekBar.setProgress(0);
            setTimeCurrent("0:00");
          }
          int total = audioService.getDuration();
          if (total != -1) {
            setTimeTotal(TimeFormatter.format(total));
          } else {
            setTimeTotal("0:00");
          }
          if (audioService.isPlaying()) {
            // While playing, positionUpdater runs 1000 ms later to keep the elapsed time moving.
            seekBar.postDelayed(positionUpdater, 1000L);
          }
        } else {
          seekBar.setProgress(0);
        }
        // A new listener is attached on each call, replacing the previous one.
        seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        // No service.
        seekBar.setEnabled(false);
      }
    } else {
      // SeekBar not found.
    }
  }

  /**
   * Asks the playlist manager to save the current playlist.
   */
  final void savePlaylist() {
    // Asks the manager to write the playlist to Audio163691_playlist.json.
    final Intent intent =
      new Intent("com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.action.SAVE",
                 null, this,
                 Audio163691_PlaylistManager.class);
    intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME",
                    "Audio163691_playlist.json");
    // The playlist reaches the manager through its static current playlist, not the intent.
    Audio163691_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /** Called when a launched activity exits. */
  @Override
  protected void onActivityResult(int requestCode,
                                  int resultCode,
                                  Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /** Called when the user presses the back key. */
  @Override
  public void onBackPressed() {
    PlayerLifecycle.onBackPressed(this);
    super.onBackPressed();
  }

  /** Called when the user touches the button. */
  @Override
  public void onClick(View view) {
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        // Play hands the service the activity's playlist and resumes from the playlist's current
        // index, or 0 with no playlist.
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist(); // Make sure we can (re)start.
          Class<?> audioClass = audioService.getClass();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioClass);
          final int index =
            (playlist != null) ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.TRACK_INDEX", index);
          intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      } else if (id == R.id.pause) {
        // Pause and stop only send the service's own action and change nothing locally.
        if (audioService != null) {
          Class<?> audioClass = audioService.getClass();
          Intent intent = new Intent(audioService.getPauseAction(), null, this, audioClass);
          startService(intent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          Class<?> audioClass = audioService.getClass();
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioClass);
          startService(intent);
        }
      } else if (id == R.id.prev) {
        // Previous and next go through the service only while it holds this playlist. Otherwise
        // only the local selection moves and the rows redraw.
        if (isPlayingPlaylist()) {
          // Go to previous track.
          Class<?> audioClass = audioService.getClass();
          Intent intent = new Intent(audioService.getPrevAction(), null, this, audioClass);
          startService(intent);
        } else if (playlist != null) {
          // Manually select the preceding track.
          playlist.previous();
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlayingPlaylist()) {
          // Go to next track.
          Class<?> audioClass = audioService.getClass();
          Intent intent = new Intent(audioService.getNextAction(), null, this, audioClass);
          startService(intent);
        } else if (playlist != null) {
          // Manually select the next track.
          playlist.next(TrackAdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
          // The shuffle box toggles between the two orders and shows a toast.
          if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
              setPlaylistMode(PlayOrder.SHUFFLE,
                              getString(R.string.audio_shuffle_is_on));
          } else {
            setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
          }
      } else if (id == R.id.indicator_repeat_box) {
          // The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
          // each step.
          RepeatMode mode = getRepeatMode();
          switch (mode) {
            case OFF:
              setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
              break;
            case ONE_TRACK:
              setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
              break;
            case ALL_TRACKS:
              setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
              break;
            default:
              break;
          }
      }
    }
  }

  /**
   * onCreateContextMenu stores the adapter position as the item id and the action as the group id.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = false;

    // An id of -1 skips the actions and goes straight to the superclass.
    int position = item.getItemId();
    if (position != -1) {
      // Get the track indicated by the selected item.
      position += listOffset;
      // Each handled group sets result to true after its work, even when nothing could be done.
      switch (item.getGroupId()) {
        // Groups 1 to 3 set the track as a ringtone, notification or alarm sound, each only when
        // its switch is on.
        case 1:
          // Set ringtone for incoming calls.
          if (ringtoneEnabled) {
            setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case 2:
          // Set ringtone for notifications.
          if (notificationEnabled) {
            setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case 3:
          // Set ringtone for alarms.
          if (alarmEnabled) {
            setAsRingtone(position, RingtoneManager.TYPE_ALARM);
          }
          break;
        // Share builds text with describeNowPlaying and launches an ACTION_SEND only if the track
        // was found.
        case 4:
          Intent intent = null;
          // Create and launch an Intent.ACTION_SEND intent
          // with the selected track.
          if (shareEnabled) {
            if (playlist != null) {
              AudioItem track = playlist.getItem(position);
              if (track != null) {
                String text = describeNowPlaying(track);
                if (text.length() == 0) {
                  // Valid intent must have nonempty text string extra.
                  text = getString(R.string.listening_to,
                                   ActionBarHelper.getAppTitle(this, themeId));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
              } else {
                Toast.makeText(this,
                               R.string.error_could_not_get_selected_item,
                               Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
        // Track info stores the item, then dialog 3's onPrepareDialog starts the fetch.
        case 6:
          // Get track information
          if (playlist != null) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
              track.getType().isLiveStream();
              // Save the item so we can retry if needed:
              pendingTrackItem = track;
              // Start a modal progress dialog showing progress:
              showDialog(3);
            } else {
              // Selected item not found.
            }
          } else {
            // No playlist.
          }
          break;
        // A bound cache service is called directly; otherwise a DOWNLOAD intent starts it with the
        // URI and an autoplay flag, true here and false in group 12.
        case 11:
          // Add to cache and play when done.
          if (playlist != null) {
            AudioItem track = playlist.getItem(position);
            if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.downloadAudio(track.getUri(),
                                           false,
                                           true);
              } else {
                // Ask the service to download it.
                Intent serviceIntent =
                  new Intent("com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DOWNLOAD",
                             null, getApplicationContext(), AudioCacheService.class);
                // Send the track URI string:
                serviceIntent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI", track.getUri());
                // Send a flag indicating playback start after caching was completed:
                serviceIntent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.AUTOPLAY", true);
                startService(serviceIntent);
              }
            } else {
              // Track cannot be cached.
            }
          }
          break;
        case 12:
          // Add to cache without playing.
          if (playlist != null) {
            AudioItem track = playlist.getItem(position);
            if (track != null &&
                track.isCacheable() &&
                !track.getType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.downloadAudio(track.getUri(),
                                           false,
                                           false);
              } else {
                // Ask the service to download it.
                Intent serviceIntent =
                  new Intent("com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DOWNLOAD",
                             null, getApplicationContext(), AudioCacheService.class);
                // Send the track URI string:
                serviceIntent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI", track.getUri());
                // Send a flag indicating no playback would start after caching was completed:
                serviceIntent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.AUTOPLAY", false);
                startService(serviceIntent);
              }
            } else {
              // Track cannot be cached.
            }
          }
          break;
        // Cancelling a download needs a bound cache service.
        case 13:
          if (playlist != null && audioCacheService != null) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
              audioCacheService.cancelDownload(track.getUri());
            }
          }
          break;
        // Groups 14 and 15 both play the chosen track.
        case 14:
          // Play the selected track.
          playTrack(position);
          break;
        case 15:
          // Play the selected track.
          playTrack(position);
          break;
        // Pause and stop in groups 16 and 17 act only when the chosen row is the current track of
        // the playlist the service holds.
        case 16:
          // Pause current stream if track matches.
          if (audioService != null && playlist != null) {
            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(position)) {
              audioService.refreshPlaylist(); // Make sure we can (re)start.
              audioService.setAutoPlay(false);
              Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
              startService(serviceIntent);
            } else {
              // Not the current track.
            }
          }
          break;
        case 17:
          // Stop current stream if track matches.
          if (audioService != null && playlist != null) {
            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(position)) {
              audioService.refreshPlaylist(); // Make sure we can (re)start.
              audioService.setAutoPlay(false);
              Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
              startService(serviceIntent);
            } else {
              // Not the current track.
            }
          }
          break;
        // Resets the track's saved progress to 0. For the current track the service also seeks to
        // 0; rows redraw only if something was reset.
        case 18:
          if (audioService != null && playlist != null) {
            boolean updateList = false;

            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(position)) {
              audioService.refreshPlaylist(); // Make sure we can (re)start.
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getUri(position), 0);
              }
              updateList = true;
            } else {
              // Not the current track.
              // Still clear track progress:
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getUri(position), 0);
                updateList = true;
              }
            }

            if (updateList) {
              BaseAdapter adapter = (BaseAdapter) getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
      // Deletes the cached file directly when the cache service is bound, or through a DELETE
      // intent otherwise.
      case 19:
          // Delete cached track.
          if (playlist != null) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
              if (audioCacheService != null) {
                audioCacheService.deleteAudio(track.getUri());
              } else {
                // Ask the service to delete it.
                Intent serviceIntent =
                  new Intent("com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DELETE", null, getApplicationContext(),
                             AudioCacheService.class);
                // Send the track URI string:
                serviceIntent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI", track.getUri());
                startService(serviceIntent);
              }
            } else {
              // Track not found.
            }
          }
          break;
        // Unknown groups return the superclass result directly.
        default:
          return super.onContextItemSelected(item);
      }
      result = true;
    } else {
      result = super.onContextItemSelected(item);
    }

    return result;
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    // Use ViewStub to include the music controls:
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    // The controls layout is inflated into the stub; if inflation gives no view, the stub is
    // hidden.
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      // NO_ID keeps the inflated view's own id instead of giving it the stub's id.
      stub.setInflatedId(View.NO_ID);
      // Inflate the ViewStub and return it for customizing:
      View view = stub.inflate();
      if (view != null) {
        TextView txtTitle =
          (TextView) view.findViewById(R.id.track_title);
        if (txtTitle != null) {
          try {
            // parseColor throws IllegalArgumentException for a malformed string, which is caught
            // so the default color stays.
            txtTitle.setTextColor(Color.parseColor("#bebebe"));
          } catch (IllegalArgumentException e) {
            // Could not parse the color string.
          }
        }
      } else {
        // Could not inflate controls.
        stub.setVisibility(View.GONE);
      }
    } else {
      // ViewStub not found.
    }
    // All six control views send their clicks to onClick.
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    } else {
      // Can't find play button.
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    } else {
      // Can't find pause button.
    }
    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    } else {
      // Can't find prev button.
    }
    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    } else {
      // Can't find next button.
    }

    View shuffle = findViewById(R.id.indicator_shuffle_box);
    if (shuffle != null) {
      shuffle.setOnClickListener(this);
    } else {
      // Couldn't find shuffle indicator.
    }
    View repeat = findViewById(R.id.indicator_repeat_box);
    if (repeat != null) {
      repeat.setOnClickListener(this);
    } else {
      // Couldn't find repeat indicator.
    }

    // Resolved only once; onStart reuses the value.
    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
    }
    final ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ActionBarHelper.setupActionBar(ab, false,
                                      homeAsUpHelper.shouldUseHomeAsUp(this, "gallery"));
      ActionBarHelper.applyTheme(this, ab, themeId);
    }

    // Register a listener for the onCreateContextMenu() callback:
    ListView listView = getListView();
    // Lets long presses on rows open the context menu built in onCreateContextMenu.
    registerForContextMenu(listView);
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.loadImage(backgroundImage,
                             getResources(),
                             R.drawable.audio163691_background_image);
    } else {
      // Background image not used.
    }

    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      int backdropColor = 0x7F333333;
      frosting.setBackgroundColor(backdropColor);
    }

    // Restore the saved state, if any:
    boolean startPaused = false;
    // Keys must match those written in onSaveInstanceState.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      // A pending or shown track info sets startPaused, which later loads the playlist with age 0.
      if (pendingTrackItem != null) {
        startPaused = true;
      } else if (showingTrackInfo) {
        startPaused = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      // A restored title is shown again at once.
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      showProgress =
        savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistIsExpandable =
        savedInstanceState.getBoolean("PlaylistIsExpandable");
    } else {
      // Possibly new installation.
    }

    // Build or load the playlist:
    pendingAutoPlay = false;
    // When the manager is idle, an expandable playlist is requested from the saved file, and a
    // fixed one is built right here from the resource arrays and shown. When it is busy, its
    // answer arrives by broadcast.
    if (Audio163691_PlaylistManager.isLoadingOrExpanding(this) == false) {
      // Enable the refresh menu item if the playlist can be expanded:
      playlistIsExpandable =
        Playlist.isExpandable(this,
                              R.array.Audio163691_track_types,
                              R.array.Audio163691_track_files);
      if (playlistIsExpandable) {
        needRefreshAction = true;
        // 0 when track info is pending or shown, otherwise 86400000 ms, which is 24 hours.
        long ageMilliseconds = startPaused || showingTrackInfo ?
          0L : 86400000L;
        // Try to get a playlist that already exists:
        loadPlaylist(ageMilliseconds);
      } else {
      // A fixed playlist never goes through the manager, so onStop and onRestart leave it alone.
      playlist =
        new PlaylistExpander(this).setName(PLAYLIST_ID)
        .setResources(this,
                   R.array.Audio163691_track_files,
                   R.array.Audio163691_track_titles,
                   R.array.Audio163691_track_descriptions,
                   R.array.Audio163691_track_types)
        .setExpansion(PlaylistExpansion.AUTOMATIC)
        .setPlayOrder(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setActivityClassName(getClass().getName())
        .build();
        updateListAdapter(listView);
      }
    } else {
      // Only on a fresh start; after recreation the restored flags are kept.
      if (savedInstanceState == null) {
        // Enable the refresh menu item if the playlist can be expanded:
        playlistIsExpandable =
          Playlist.isExpandable(this,
                                R.array.Audio163691_track_types,
                                R.array.Audio163691_track_files);
        needRefreshAction = playlistIsExpandable;
      }
      // An expansion already under way shows the spinner again.
      if (Audio163691_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    // Volume keys adjust the music stream while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    PlayerLifecycle.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

    ThemeHelper.apply(this);

    // Remember the current display rotation:
    Display display =
      ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  /** Called when a context menu for the list is about to be shown. */
  @Override
  public void onCreateContextMenu(ContextMenu menu,
                                  View v,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    // The adapter position becomes the id of each entry, and the group id selects the action in
    // onContextItemSelected.
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info =
      (AdapterView.AdapterContextMenuInfo) menuInfo;
    final int listPosition =
      info.position + listOffset;
    // Rows outside the playlist get no entries.
    if (playlist != null && playlist.isValidIndex(listPosition)) {
      final AudioItem item =
        playlist.getItem(listPosition);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        // Track info is offered only when the item exists.
        menu.add(6, info.position, 0,
                 R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (ringtoneEnabled) {
        // The call ringtone entry appears only on devices with telephony.
        boolean telephonyFound = hasTelephony();
        if (telephonyFound) {
          menu.add(1, info.position, 0,
                   R.string.audio_context_menu_ringtone);
        }
      }
      if (notificationEnabled) {
        menu.add(2, info.position, 0,
                 R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, info.position, 0,
                 R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, info.position, 0,
                 R.string.audio_context_menu_share);
      }
    } else {
      // Ignore selection of invalid track.
      return;
    }
  }

  @Override
  protected Dialog onCreateDialog(int which) {
    Dialog dialog;

    // Dialog 2 shows track info and dialog 3 an indeterminate progress while it loads;
    // onPrepareDialog fills both.
    switch (which) {
      case ActionBarHelper.DIALOG_ABOUT:
        // About dialog:
        dialog = AboutDialogFactory.createAboutDialog(this);
        break;

      case 2:
        // Track info dialog:
        LayoutInflater inflater = LayoutInflater.from(this);
        // Kept in a field because onPrepareDialog and onSaveInstanceState read views out of it.
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

        dialog =
          new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok,
                             new PlayerDialogClickListener(this))
          .setOnCancelListener(new PlayerDialogCancelListener(this))
          .create();
        break;

      case 3:
        // Progress while getting track info:
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        // Cancelling the progress dialog is handled by PlayerLoadCancelListener.
        progressDialog.setOnCancelListener(new PlayerLoadCancelListener(this));
        break;

      default:
        dialog = super.onCreateDialog(which);
        break;
    }

    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate menu XML resource:
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (showShareAction) {
      final MenuItem share = menu.findItem(R.id.share);
      if (share != null) {
        ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
        if (provider != null) {
          // The share provider gets its intent when the menu is built, from the state at that
          // moment.
          provider.setShareHistoryFileName("share_history.xml");
          Intent shareIntent = buildShareIntent();
          provider.setShareIntent(shareIntent);
        } else {
          // Could not find share provider.
        }
      } else {
        // Couldn't find Share options menu item.
      }
    } else {
      // Not showing Share action.
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);

    // Get reference to Refresh action menu item:
    if (needRefreshAction) {
      // The refresh item is kept only when needed, and a spinner request made before the menu
      // existed is applied now.
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (showProgress) {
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

    AudioService player = audioService;
    // Cancels a metadata fetch still running, then drops references to the service and the
    // background image's drawables.
    if (metadataTask != null) {
      metadataTask.cancel(true);
      metadataTask = null;
    }
    pendingTrackItem = null;
    audioService = null;
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * Plays the selected track.
   */
  @Override
  protected void onListItemClick(ListView list,
                                 View view,
                                 int position,
                                 long id) {
    // Get the track indicated by the selected item.
    int trackPosition = listOffset + position;

    // A tapped row plays its track; negative positions are ignored.
    if (trackPosition >= 0) {
      // Actually start playing:
      playTrack(trackPosition);
    }

    super.onListItemClick(list, view, position, id);
  }

  /** Called when a menu item is selected. */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;

    // Process action based on menu item:
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          Intent intentStop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intentStop);
        }
        result = true;
        break;

      // The scroll position is saved first, because the list is rebuilt from it when the expanded
      // playlist arrives.
      case R.id.refresh:
        // Refresh the playlist, then update the ListView.
        saveListPosition();
        expandPlaylist();
        result = true;
        break;

      case R.id.share:
        // Invoke the Intent:
        Intent intent = buildShareIntent();
        startActivity(intent);
        result = true;
        break;

      // The shuffle cases leave result false, so the item is also offered to ActionBarHelper and
      // the superclass.
      case R.id.shuffle_mode_on:
        setPlaylistMode(PlayOrder.SHUFFLE, null);
        break;

      case R.id.shuffle_mode_off:
        setPlaylistMode(PlayOrder.SEQUENTIAL, null);
        break;

      // The repeat items act only while a playlist is loaded.
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          result = true;
        }
        break;

      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          result = true;
        }
        break;

      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          result = true;
        }
        break;

      // Selects the current track's row, adjusted by listOffset, or shows a toast when there is
      // none.
      case R.id.goto_current_track:
        if (playlist != null && playlist.getCurrentIndex() != -1) {
          getListView().setSelection(playlist.getCurrentIndex() - listOffset);
        } else {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        result = true;
        break;

      default:
        break;
    }

    // Unhandled items go to ActionBarHelper first, then to the superclass.
    if (result == true) {
      return result;
    } else {
      if (ActionBarHelper.handleMenuItem(this, item) ||
          super.onOptionsItemSelected(item)) {
        return true;
      } else {
        return result;
      }
    }
  }

  @Override
  protected void onPause() {
    // The list position and player state are stored on every pause.
    PlayerLifecycle.onPause(this);
    super.onPause();

    // Save position, track, and player state:
    saveListPosition();

    // Reset here after onRetainNonConfigurationInstance has set it.
    configurationChanging = false;
  }

  @Override
  protected void onPrepareDialog(int which,
                                 Dialog dialog) {
    super.onPrepareDialog(which, dialog);

    switch (which) {
      // Each section (artist, album, year, shoutcast, description) is shown only when its text is
      // non-empty, and its heading and line are hidden along with it.
      case 2:
        // Fill the track info dialog:
        if (showingTrackInfo && trackInfoView != null) {
          // An empty or null title falls back to the track_has_no_title string.
          TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
          if (titleText != null) {
            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
              titleText.setText(trackInfoTitle);
            } else {
              titleText.setText(getString(R.string.track_has_no_title));
            }
          }

          View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
          View artistLine = trackInfoView.findViewById(R.id.artist_line);
          TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
              artistText.setText(trackInfoArtist);
              artistText.setVisibility(View.VISIBLE);
            }
          } else {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.GONE);
            }
            if (artistText != null) {
              artistText.setVisibility(View.GONE);
            }
          }

          View albumHeading = trackInfoView.findViewById(R.id.album_heading);
          View albumLine = trackInfoView.findViewById(R.id.album_line);
          TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.VISIBLE);
            }
            if (albumText != null) {
              albumText.setText(trackInfoAlbum);
              albumText.setVisibility(View.VISIBLE);
            }
          } else {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.GONE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.GONE);
            }
            if (albumText != null) {
              albumText.setVisibility(View.GONE);
            }
          }

          View yearHeading = trackInfoView.findViewById(R.id.year_heading);
          View yearLine = trackInfoView.findViewById(R.id.year_line);
          TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.VISIBLE);
            }
            if (yearText != null) {
              yearText.setText(trackInfoYear);
              yearText.setVisibility(View.VISIBLE);
            }
          } else {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.GONE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.GONE);
            }
            if (yearText != null) {
              yearText.setVisibility(View.GONE);
            }
          }

          View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcastText != null) {
              shoutcastText.setText(trackInfoShoutcast);
              shoutcastText.setVisibility(View.VISIBLE);
            }
          } else {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcastText != null) {
              shoutcastText.setVisibility(View.GONE);
            }
          }

          View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
          View descriptionLine = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.VISIBLE);
            }
            if (descriptionText != null) {
              descriptionText.setText(trackInfoDescription);
              descriptionText.setVisibility(View.VISIBLE);
              // Restore the scroll position once laid out:
              ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                scrollView.post(new PlayerScrollRunnable(this, scrollView));
              }
            }
          } else {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.GONE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.GONE);
            }
            if (descriptionText != null) {
              descriptionText.setVisibility(View.GONE);
            }
          }
        }
        break;

      case 3:
        // Starts the fetch for pendingTrackItem. Live streams read stream metadata, assets read a
        // file descriptor from the app's assets and other tracks read their URI. Each loader is
        // stored in metadataTask so it can be cancelled.
        AudioItem item = pendingTrackItem;
        if (item != null) {
          if (item.getType().isLiveStream()) {
            // A stream URI equal to lastBadHtml skips the fetch and shows the item's own info with
            // the empty result.
            if (differsFromLastBadHtml(item.getUri())) {
              // Save the item so we can retry if needed:
              pendingTrackItem = item;

              // Get the stream metadata:
              TrackMetadataTask loader =
                new TrackMetadataTask(new PlayerStreamListener(this, item));

              // Save loader reference for possible cancellation:
              metadataTask = loader;

              loader.execute(item.getUri());
            } else {
              // The stream page failed before; show what we have.
              loadTrackInfo(item, PlaybackResult.empty());
            }
          } else {
            // Save the item so we can retry if needed:
            pendingTrackItem = item;

            // One handler serves both the asset and the URI loader for this item.
            final PlayerTrackInfoHandler listener =
              new PlayerTrackInfoHandler(this, item);
            if (item.isAsset()) {
              // Read the bundled asset:
              MetadataTask loader =
                new MetadataTask(listener);

              // Save loader reference for possible cancellation:
              metadataTask = loader;

              try {
                String uri = item.getUri();
                // A dialog restored before the playlist has loaded tries the bare URI; its failure
                // shows the item's own info.
                String folder = (playlist != null) ? playlist.getFolder() : null;
                // Example: folder "dir" and uri "a.mp3" give "dir/a.mp3"; a null or empty folder
                // uses the uri alone.
                String filepath =
                  (folder != null && !"".equals(folder)) ?
                    (folder + "/" + uri) : uri;
                // openFd throws IOException, for example for a missing asset; the request is then
                // cleared and PlayerTrackInfoRunnable is posted.
                loader.execute(getAssets().openFd(filepath));
              } catch (IOException e) {
                e.printStackTrace();
                metadataTask = null;
                pendingTrackItem = null;
                if (handler != null) {
                  handler.post(new PlayerTrackInfoRunnable(this, item));
                }
              }
            } else {
              // Read the track from its URI:
              StreamTrackInfoTask loader = new StreamTrackInfoTask(listener);

              // Save loader reference for possible cancellation:
              metadataTask = loader;

              loader.execute(item.getUri());
            }
          }
        } else {
          // With no pending item, PlayerTrackErrorRunnable is posted.
          if (handler != null) {
            handler.post(new PlayerTrackErrorRunnable(this));
          }
        }
        break;

      default:
        break;
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Check shuffle item:
    MenuItem shuffleToggle =
      menu.findItem(R.id.shuffle_mode);
    if (shuffleToggle != null) {
      SubMenu shuffleSubMenu = shuffleToggle.getSubMenu();
      if (shuffleSubMenu != null) {
        // Checks the submenu entry for the stored shuffle order; for repeat, OFF and any other
        // mode check the off entry.
        MenuItem shuffleSub =
          (getPlaylistMode() == PlayOrder.SEQUENTIAL) ?
            shuffleSubMenu.findItem(R.id.shuffle_mode_off) :
            shuffleSubMenu.findItem(R.id.shuffle_mode_on);
        if (shuffleSub != null) {
          shuffleSub.setChecked(true);
        }
      } else {
        // Cannot get SubMenu from menu item.
      }
    }
    // Check repeat item:
    MenuItem repeatToggle =
      menu.findItem(R.id.repeat_mode);
    if (repeatToggle != null) {
      SubMenu repeatSubMenu = repeatToggle.getSubMenu();
      if (repeatSubMenu != null) {
        int id = -1;
        RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode) {
          case ONE_TRACK:
            id = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            id = R.id.repeat_mode_all;
            break;
          case OFF:
          default:
            id = R.id.repeat_mode_off;
            break;
        }
        MenuItem repeatSub = repeatSubMenu.findItem(id);
        if (repeatSub != null) {
          repeatSub.setChecked(true);
        }
      } else {
        // Cannot find repeat submenu.
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /** Called after onStop() when the activity is being re-displayed to the user. */
  @Override
  protected void onRestart() {
    super.onRestart();
    // Only an expandable playlist is refreshed: an EXPANDED status expands it again, SAVED reloads
    // it with the 24-hour age, and any other status leaves it.
    if (playlistIsExpandable) {
      PlayerLifecycle.onRestart();

      // Check what the playlist manager last did:
      CacheError status = Audio163691_PlaylistManager.getSavedStatus(this);
      if (status == CacheError.EXPANDED) {
        expandPlaylist();
      } else if (status == CacheError.SAVED) {
        long ageMilliseconds = 86400000L;
        loadPlaylist(ageMilliseconds);
      } else {
        // Some other status -- just leave things as they are.
      }
    } else {
      // Playlist is not expandable.
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Held until onResume applies it to the list view.
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Applied once, then dropped so a later resume does not jump back.
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    PlayerLifecycle.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks that a configuration change is under way until the next onPause.
    configurationChanging = true;

    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    // The list's own state is saved under listState and read back in onRestoreInstanceState.
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);

    // The pending item is saved so that onCreate sets startPaused and dialog 3 can restart the
    // fetch.
    if (pendingTrackItem != null) {
      savedInstanceState.putParcelable("GettingTrackInfo",
                                       pendingTrackItem);
    }
    savedInstanceState.putString("LastBad7Html",
                                 lastBadHtml);
    savedInstanceState.putBoolean("ShowingTrackInfo",
                                  showingTrackInfo);
    // Save the track info scroll position ourselves:
    if (showingTrackInfo && trackInfoView != null) {
      // The scroll is read from the live view, the only place it is tracked while the dialog is
      // open.
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    // A spinner request not yet applied survives recreation and is replayed by
    // onCreateOptionsMenu.
    savedInstanceState.putBoolean("StartProgressWhenActionReady",
                                  showProgress);
    savedInstanceState.putBoolean("NeedRefreshAction",
                                  needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable",
                                  playlistIsExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();

    PlayerLifecycle.onStart(this);
    final ActionBar ab = getSupportActionBar();
    ActionBarHelper.updateTheme(ab, themeId);

    // Get the stored choice of player type.
    streamType = PodcastPreferences.getPlayerType(this);

    // Bind to the audio service if not bound yet:
    if (serviceBound == false && bindRequested == false) {
      // Both services are bound together, guarded by bindRequested, so a second onStart before the
      // connection reports back does not bind again.
      bindRequested = true;
      Intent intent = new Intent("com.SoltaNix.Passaros.Coleiro.femea.audio.action.START", null,
                                 this, AudioService.class);
      intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.PLAYER_TYPE", 0);
      bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // Each receiver is created and registered only if none is left from before, and each filter
    // lists exactly the actions its onReceive checks.
    if (audioServiceReceiver == null) {
      // Connect the receiver with the Activity:
      IntentFilter filterAudioState =
        new IntentFilter("com.SoltaNix.Passaros.Coleiro.femea.broadcast.STATE_CHANGED");
      filterAudioState.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filterAudioState.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.POSITION_CHANGED");
      filterAudioState.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.TRACK_CHANGED");
      filterAudioState.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.ERROR");
      filterAudioState.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver =
        new Audio163691$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filterAudioState);
      }
    }

    if (setRingtoneReceiver == null) {
      IntentFilter filterRingtone =
        new IntentFilter("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.RINGTONE_SET");
      filterRingtone.addAction("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.ERROR");
      filterRingtone.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver =
        new Audio163691$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filterRingtone);
      }
    }

    if (playlistManagerReceiver == null) {
      IntentFilter filterPlaylist =
        new IntentFilter("com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filterPlaylist.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filterPlaylist.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filterPlaylist.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filterPlaylist.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.broadcast.ERROR");
      filterPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver =
        new Audio163691$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filterPlaylist);
      }
    }

    // Get the current playback position:
    updateSeekBar();
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Only expandable playlists go through the manager, so only they are saved here.
    if (playlistIsExpandable) {
      // Save the playlist unless one is already being saved or expanded:
      if (Audio163691_PlaylistManager.isSavingOrExpanding(this) == false) {
        savePlaylist();
      }
    }

    // Cancel the pending task:
    if (pendingTask != null) {
      pendingTask.cancel(true); // True means cancel while running
      pendingTask = null;
    }

    // unbind from the service
    if (serviceBound || bindRequested) {
      // A bind still pending at stop is unbound too, and both flags are reset.
      unbindService(playerConnection);
      // A bind still pending at stop is unbound as well, and both flags are reset so the next
      // onStart binds again.
      serviceBound = false;
      bindRequested = false;
    }
    // cacheBound is checked separately, since the cache connection has its own flag.
    if (cacheBound) {
      unbindService(cacheServiceConnection);
      cacheBound = false;
    }

    // Disconnect all receivers from the Activity:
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
    // View references are dropped so they are looked up again after the next start.
    trackTitleView = null;
    seekBar = null;

    // Hiding the spinner also clears any pending showProgress request.
    hideRefreshProgress();
    PlayerLifecycle.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService player = audioService;
  }
}
