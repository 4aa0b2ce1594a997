/*
 * Shows the tracks of one playlist and drives playback by sending intents to AudioService, and
 * downloads through AudioCacheService, with both services bound in onStart. The playlist either
 * comes straight from resource arrays or, when Playlist.isExpandable says so, is loaded or
 * expanded by the playlist manager service. That service passes playlists both ways through its
 * static current-playlist slot, and its broadcasts are applied by
 * Audio163688$PlaylistManagerReceiver through the static helpers at the end of the class. Repeat
 * and shuffle modes live in a named SharedPreferences file and are re-read on each use, while the
 * list scroll position goes to the activity's own preferences. Track details come from async tasks
 * started in onPrepareDialog, whose results come back through postTrackInfo.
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

/**
 * List screen for one fixed playlist, with playback controls driven through a bound AudioService.
 * The playlist is loaded, expanded and saved by the Audio163688_PlaylistManager service. Broadcast
 * receivers are registered in onStart and unregistered in onStop, so UI updates only arrive while
 * the activity is started.
 */
public class Audio163688 extends SherlockListActivity implements View.OnClickListener {
    // Constants
    private static final String PLAYLISTNAME = "Audio163688/playlist_635155_341420_163688";
    /**
     * File name under which the playlist manager loads and saves this playlist; loadPlaylist,
     * expandPlaylist and savePlaylist all pass it as the FILENAME extra, so all three must keep
     * using the same value.
     */
    private static final String PLAYLISTFILENAME = "Audio163688_playlist.json";
    /**
     * Delay in milliseconds before updateSeekBar posts progressRunnable on the seek bar while a
     * track plays; 1000 means the display is next refreshed one second later.
     */
    private static final int DELAY_MILLIS = 1000;
    /**
     * Theme id used for the action bar and app title; -1 means not looked up yet, and onCreate
     * asks ActionBarHelper.getThemeId only in that case.
     */
    int themeId = -1;
    // Player types
    private static final int LOCAL = 0;
    /**
     * Player type read from PodcastPreferences on each onStart; the intents built here still send
     * LOCAL as their PLAYER_TYPE extra.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    // Preferences
    private static final String AUDIO_ACTIVITY_PREFS = "com.SoltaNix.Passaros.Coleiro.femea.AudioActivity";
    /**
     * PLAYLIST_STATE, CURRENT_TRACK, LIST_INDEX and LIST_TOP are written together by
     * saveListPosition into getPreferences(MODE_PRIVATE); refreshListAdapter reads LIST_INDEX and
     * LIST_TOP back to restore the scroll position.
     */
    private static final String PLAYLIST_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String LIST_INDEX = "listIndex";
    /**
     * Saved-instance key for lastHtml, so the same-stream check in onPrepareDialog survives
     * recreation of the activity.
     */
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    private static final String LIST_TOP = "listTop";
    /**
     * REPEAT_MODE and PLAYLIST_MODE hold enum name() strings in the AUDIO_ACTIVITY_PREFS file;
     * getRepeatMode and getPlaylistMode parse them with valueOf, so an enum constant renamed after
     * a value was stored makes valueOf throw.
     */
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * The TRACK_INFO_* keys, here and further down, carry the six track info strings through the
     * saved-instance bundle; onSaveInstanceState writes them all and onCreate reads them all back.
     */
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    // Dialog IDs
    private static final int TRACK_INFO_DIALOG = 2;
    /**
     * Id of the indeterminate progress dialog; showing it is what starts a metadata fetch, because
     * onPrepareDialog launches the task for pendingItem each time the dialog is shown.
     */
    public static final int GETTING_TRACK_INFO_DIALOG = 3;
    // Saved state keys
    private static final String LIST_STATE = "listState";
    /**
     * Saved-instance keys. GETTING_TRACK_INFO holds pendingItem and is written only while a fetch
     * is outstanding, so on restore its presence tells onCreate that the track info flow was
     * active.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Holds progressPending, so a refresh spinner requested before the options menu existed is
     * still shown after the activity is recreated.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    // Instance variables
    private CacheSyncTask cacheSyncTask;
    /**
     * Current playlist, read and replaced by Audio163688$PlaylistManagerReceiver and the static
     * helpers; when the playlist is expandable it stays null until the manager broadcasts a loaded
     * or expanded playlist.
     */
    Playlist playlist;
    private View trackInfoView;
    private ImageView backgroundImage;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Last stream URI whose live metadata was fetched; a live item with the same URI gets an empty
     * result instead of a new fetch. Being volatile, a write from another thread is visible to the
     * UI thread without locking.
     */
    volatile String lastHtml;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing and restored
     * from the bundle in onCreate.
     */
    String statusText;
    /**
     * Metadata task now running for the info dialog; onDestroy cancels it, and postTrackInfo or
     * clearTrackInfoTask drop the reference once a result arrives.
     */
    AsyncTask trackInfoTask;
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView timeCurrentView;
    private TextView timeTotalView;
    /**
     * List scroll state taken from the bundle in onRestoreInstanceState; onResume applies it once
     * and then clears it, so a later resume does not jump back.
     */
    private Parcelable listState;
    /**
     * Refresh action item, set only when needRefreshAction is true and the options menu has been
     * built; showProgressIndicator and hideProgressIndicator swap its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * True only for expandable playlists; onCreateOptionsMenu keeps the refresh item when it is
     * true and removes the item otherwise.
     */
    private boolean needRefreshAction;
    /**
     * Set when a spinner was requested while refreshMenuItem was still null; onCreateOptionsMenu
     * then shows the spinner once the item exists.
     */
    private boolean progressPending;
    /**
     * Result of Playlist.isExpandable for this playlist's resource arrays; it decides whether
     * onStop saves through the manager and whether onRestart reloads or re-expands.
     */
    private boolean playlistExpandable;
    /**
     * Request to start the first track once the adapter is filled; refreshListAdapter acts on it
     * only when both a playlist and the service are present, then clears it, and onCreate always
     * resets it to false.
     */
    boolean pendingAutoPlay;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    private TextView trackTitleView;
    /**
     * Each activity instance has its own connection object; onStart binds it, onStop unbinds it,
     * and playTrackAt may bind it again with a play intent.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnectionAlt(this);
    private Audio163688$AudioServiceReceiver audioServiceReceiver;
    private Audio163688$SetRingtoneReceiver ringtoneReceiver;
    private Audio163688$PlaylistManagerReceiver playlistReceiver;
    /**
     * Bound in onStart together with the audio connection; onStop unbinds it only while connected
     * is true.
     */
    private ServiceConnection cacheConnection = new PlayerCacheServiceConnection(this);
    // - Flags
    private boolean ringtoneMenuEnabled = true;
    /**
     * Feature switches, all true here. The context menu adds each ringtone, notification, alarm
     * and share entry only when its switch is on, and the handlers check again; shareActionEnabled
     * chooses between a ShareActionProvider and removing the share item.
     */
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    boolean debugMode = false;
    // - Media and UI handling
    private Toast toast = null;
    /**
     * Player service from the bound connection; it is null before the connection sets it and after
     * onDestroy, so callers test it, directly or through isPlayingPlaylist, before use.
     */
    AudioService audioService;
    /**
     * Cache service, null while unbound; download and delete then fall back to starting
     * AudioCacheService with an explicit intent, while cancel-download is skipped.
     */
    AudioCacheService cacheService;
    /**
     * bindPending stops a second bindService call while a bind is outstanding. onStop unbinds when
     * either flag is set, then clears both.
     */
    boolean audioServiceBound = false;
    /**
     * playTrackAt also sets it when it binds with a play intent, so onStop unbinds that bind as
     * well.
     */
    private boolean bindPending = false;
    /**
     * Blinker for the current-time view; showLoadingIndicator starts it, and hideLoadingIndicator
     * stops it and makes the time visible again.
     */
    ProgressHelper loadingIndicator = new ProgressHelper(new PlayerBlinkRunnable(this));
    // Whether the next blink shows the current time (true) or hides it.
    boolean blinkOn;
    AsyncTask pendingTask;
    /**
     * Item whose details are being fetched: context menu group 6 sets it before showing the
     * progress dialog, postTrackInfo and the failure paths clear it, and it is saved in the bundle
     * so a recreated activity fetches again.
     */
    AudioItem pendingItem;
    /**
     * Vertical scroll of the track info text; it is saved only while that dialog shows and is
     * reset to 0 through resetInfoScrollY.
     */
    int infoScrollY;
    /**
     * Found again on every updateSeekBar call and dropped in onStop, so a view from an earlier
     * layout is not kept.
     */
    SeekBar seekBar;
    /**
     * When true, onPrepareDialog fills the track info dialog; onCreate also uses it to ask for a
     * fresh load (max age 0) instead of one up to a day old.
     */
    boolean showingTrackInfo;
    /**
     * Updates the playback progress display.
     */
    Runnable progressRunnable = new PlayerProgressUpdater(this);
    /**
     * Guards the cacheConnection unbind in onStop, which clears it afterwards.
     */
    boolean connected;
    // Offset added to list positions to get playlist indexes
    private int listOffset;
    // Threading
    private final Handler handler = new Handler();
    // For home-button handling
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    // Display rotation when the activity was created
    private int lastRotation = -1;
    private static boolean sFirstRun = true;

    // Lifecycle callbacks
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * PlayerLifecycle is told first, before super.onBackPressed runs its default handling.
     */
    @Override
    public void onBackPressed() {
        PlayerLifecycle.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes clicks from the playback buttons and from the shuffle and repeat boxes by view id;
     * transport actions are intents started on the service's own class, and play, pause and stop
     * do nothing while audioService is null.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is handed this playlist first, so the TRACK_INDEX extra below
                    // indexes into it and not into whatever the service held before.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent playIntent = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Without a playlist the play request asks for track 0.
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    playIntent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.TRACK_INDEX",
                            trackIndex);
                    playIntent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.PLAYER_TYPE",
                            LOCAL);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service already plays this playlist, the step goes through the service;
                // otherwise only the local cursor moves, and the adapter is told to redraw so the
                // highlighted row follows.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(TrackAdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder newPlaylistMode;
                String toast;
                // Any order other than SEQUENTIAL counts as shuffle on, so one click turns it off.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    newPlaylistMode = PlayOrder.SHUFFLE;
                    toast = getString(R.string.audio_shuffle_is_on);
                } else {
                    newPlaylistMode = PlayOrder.SEQUENTIAL;
                    toast = getString(R.string.audio_shuffle_is_off);
                }
                setPlaylistMode(newPlaylistMode, toast);
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Each click moves one step around the cycle OFF, ONE_TRACK, ALL_TRACKS and back
                // to OFF, with a toast naming the new mode.
                switch (repeatMode) {
                    case OFF :
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK :
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS :
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default :
                        break;
                }
            }
        }
    }

    /**
     * The menu item's id is the list position given in onCreateContextMenu, so listOffset is added
     * here to get the playlist index, and the group id picks the action. Every listed group
     * reports handled even when its switch is off or nothing could be done; other groups and id -1
     * go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                // Groups 1 to 3 map to the three RingtoneManager types, each behind its own
                // switch.
                case 1 : // Make ringtone
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2 : // Make notification
                    if (notificationMenuEnabled) {
                        setAsRingtone(position,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3 : // Make alarm
                    if (alarmMenuEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4 : // Share
                    if (shareMenuEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem audio = playlist.getItem(position);
                            if (audio != null) {
                                // describeTrack returns an empty string for a track with neither
                                // title nor URI; the app title is shared instead.
                                String text = describeTrack(audio);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(this, themeId));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    handled = true;
                    break;
                case 6 : // Get track info
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);
                        if (audio != null) {
                            audio.getType().isLiveStream();
                            // pendingItem must be set before showDialog, since onPrepareDialog
                            // reads it to start the fetch.
                            pendingItem = audio;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    handled = true;
                    break;
                case 11 : // Download and play
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);
                        // Only cacheable items that are not live streams are downloaded; with the
                        // cache service unbound the request goes out as a DOWNLOAD intent whose
                        // AUTOPLAY extra matches the third argument used when bound.
                        if (audio != null && audio.isCacheable()
                                && !audio.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadAudio(audio.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI",
                                        audio.getUri());
                                intent.putExtra(
                                        "com.SoltaNix.Passaros.Coleiro.femea.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                // Same as group 11, but with autoplay off in both the bound call and the intent.
                case 12 : // Download
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);
                        if (audio != null && audio.isCacheable()
                                && !audio.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadAudio(audio.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI",
                                        audio.getUri());
                                intent.putExtra(
                                        "com.SoltaNix.Passaros.Coleiro.femea.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13 : // Cancel download
                    // Cancelling needs the bound cache service; without it the request is dropped.
                    if (playlist != null && cacheService != null) {
                        AudioItem audio = playlist.getItem(position);
                        if (audio != null) {
                            cacheService.cancelDownload(audio.getUri());
                        }
                    }
                    handled = true;
                    break;
                case 14 : // Play
                    playTrackAt(position);
                    handled = true;
                    break;
                case 15 : // Play / Pause
                    // Group 15 does the same as group 14: it starts the chosen track.
                    playTrackAt(position);
                    handled = true;
                    break;
                case 16 : // Pause
                    // Pause and stop act only when the service holds this same playlist and the
                    // chosen row is its current track; autoplay is switched off before the intent
                    // is sent.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                startService(new Intent(
                                        audioService.getPauseAction(), null,
                                        this, audioService.getClass()));
                            }
                        }
                    }
                    handled = true;
                    break;
                case 17 : // Stop
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                startService(new Intent(
                                        audioService.getStopAction(), null,
                                        this, audioService.getClass()));
                            }
                        }
                    }
                    handled = true;
                    break;
                case 18 : // Reset progress
                    if (audioService != null && playlist != null) {
                        boolean listChanged = false;
                        // For the track now loaded in the service, the playback position is also
                        // sought to 0; for any other track only the stored cache progress is
                        // cleared, which needs the cache service. Example: resetting a non-current
                        // track while the cache service is unbound changes nothing and skips the
                        // redraw.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(
                                        playlist.getUri(position), 0);
                            }
                            listChanged = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(
                                    playlist.getUri(position), 0);
                            listChanged = true;
                        }
                        if (listChanged) {
                            // There may be percentages in the adapter that need to change
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 19 : // Delete
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);
                        if (audio != null) {
                            // Deleting prefers the bound cache service; otherwise it starts
                            // AudioCacheService with a DELETE intent carrying the item's URI.
                            if (cacheService != null) {
                                cacheService.deleteAudio(audio.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI",
                                        audio.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    break;
            }
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the controls, action bar and background, restores saved state, and then picks how the
     * playlist arrives: from the manager, asynchronously and ending in a broadcast, when it is
     * expandable, or built from resource arrays right away otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated layout keeps its own root id instead of taking one from the
            // stub.
            musicControls.setInflatedId(ViewStub.NO_ID);
            View controls = musicControls.inflate();
            if (controls == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) controls.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a string it cannot parse;
                        // the title then keeps its layout colour.
                        title.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore...leave the color as is
                    }
                }
            }
        }
        // Set up playback controls
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffle = findViewById(R.id.indicator_shuffle_box);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }
        View repeat = findViewById(R.id.indicator_repeat_box);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }
        // Get themeId if necessary
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        // Set up ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "gallery"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long-pressing a row now calls onCreateContextMenu.
        registerForContextMenu(listView);
        // Set background
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage,
                    getResources(), R.drawable.audio163688_background_image);
        }
        // Set frosting
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // setBackgroundColor takes a packed ARGB int, so the top byte sets how see-through the
            // frosting over the background image is.
            frosting.setBackgroundColor(0x7f333333);
        }
        boolean wasShowingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            lastHtml = savedInstanceState.getString(LAST_BAD7_HTML);
            // Get any pending information about a track for which we were getting info
            pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingItem != null) {
                wasShowingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            infoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // The restored status text is put back into the title view at once.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        pendingAutoPlay = false;
        // The manager is asked only when it is idle; while it is still loading or expanding, its
        // broadcast will deliver the playlist instead.
        if (!Audio163688_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio163688_track_types,
                    R.array.Audio163688_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 × 60 × 60 × 1000, one day; 0 is used when a track info dialog
                // is or was showing.
                loadPlaylist(!showingTrackInfo && !wasShowingTrackInfo ? 86400000L : 0L);
            } else {
                // Just use what we have from the resources
                playlist = new PlaylistExpander(this).setName(PLAYLISTNAME)
                        .setResources(this, R.array.Audio163688_track_files,
                                R.array.Audio163688_track_titles,
                                R.array.Audio163688_track_descriptions,
                                R.array.Audio163688_track_types)
                        .setExpansion(PlaylistExpansion.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
                refreshListAdapter(listView);
            }
        } else {
            // On first creation expandability is computed here; after recreation the bundle has
            // already restored it.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio163688_track_types,
                        R.array.Audio163688_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion still running after recreation gets its spinner back, shown through
            // progressPending once the refresh item exists.
            if (Audio163688_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
        // Hardware volume keys on this screen change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        PlayerLifecycle.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // The rotation at creation time is kept in lastRotation.
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu only for rows whose position plus listOffset is a valid playlist
     * index. Items use the raw list position as their id, which onContextItemSelected turns back
     * into a playlist index. The track info entry needs a non-null track, and the ringtone entry
     * also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem track = playlist.getItem(index);
            int id = info.position;
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                // Group 6: track info
                menu.add(6, id, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, id, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, id, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, id, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, id, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Activity calls this once per dialog id and then reuses the dialog, while onPrepareDialog
     * fills the content on every show. The track info view is kept in trackInfoView so that
     * onPrepareDialog and onSaveInstanceState can reach its fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case ActionBarHelper.DIALOG_ABOUT : // About dialog
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG :
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ResetFlagOnClickListener(this))
                        .setOnCancelListener(
                                new ResetFlagOnCancelListener(this))
                        .create();
                break;
            case GETTING_TRACK_INFO_DIALOG: {
                // The progress dialog is indeterminate; cancelling it runs
                // CancelTaskOnCancelListener.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new CancelTaskOnCancelListener(this));
            }
            break;
            default :
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets its intent from createShareIntent when the menu is built, so the
     * intent carries whatever was playing at that moment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // Set the share intent
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only for expandable playlists; a spinner requested earlier
        // through progressPending is shown now that the item can carry it.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info fetch with interruption, drops the pending item and the service reference,
     * and clears the background image so the view stops holding its drawables.
     */
    @Override
    protected void onDestroy() {
        PlayerLifecycle.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Adds listOffset to turn the row into a playlist index; negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stop, refresh, share, the repeat entries (only with a playlist) and goto-current report
     * handled; the shuffle entries leave handled false, so they also reach
     * ActionBarHelper.handleMenuItem and super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop :
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh :
                // Saving the scroll position first lets refreshListAdapter put the list back where
                // it was once the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share : {
                startActivity(createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on :
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off :
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                handled = true;
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // The playlist index minus listOffset gives the list row; for example, current
                    // index 7 with offset 0 selects row 7.
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item)
                    || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        PlayerLifecycle.onPause(this);
        super.onPause();
        // The position is saved on every pause, so a later refreshListAdapter restores it.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Runs before each show. For the track info dialog it fills the fields from the trackInfo
     * strings. For the progress dialog it starts a fetch chosen by item kind: live streams use
     * TrackMetadataTask, assets a MetadataTask on an asset file descriptor, and anything else
     * StreamTrackInfoTask. Results come back through the listener objects.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (TRACK_INFO_DIALOG == id) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView;
                    View line;
                    View heading;
                    textView = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (textView != null) {
                        // A null or empty title shows the track_has_no_title text.
                        if (trackInfoTitle == null
                                || trackInfoTitle.length() == 0) {
                            textView.setText(getString(R.string.track_has_no_title));
                        } else {
                            textView.setText(trackInfoTitle);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    // Each optional field (artist, album, year, shoutcast, description) shows its
                    // heading, divider and text together when the string is non-empty, and hides
                    // all three otherwise.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView
                            .findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll happens after the dialog has laid out its
                                // content.
                                scrollView.post(new ScrollToPositionRunnable(this,
                                        scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (GETTING_TRACK_INFO_DIALOG == id) {
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    // A live stream whose URI equals lastHtml skips the fetch and reports an empty
                    // result at once.
                    if (isDifferentFromLastHtml(item.getUri())) {
                        pendingItem = item;
                        ItemPlaybackListener callBack = new ItemPlaybackListener(this, item);
                        TrackMetadataTask task = new TrackMetadataTask(callBack);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        postTrackInfo(item, PlaybackResult.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackInfoLoadedListener callback = new TrackInfoLoadedListener(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoTask = task;
                        try {
                            String uri = item.getUri();
                            // A dialog restored before the playlist has loaded tries the bare URI; its failure
                            // shows the item's own info.
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // Example: folder "audio" and URI "a.mp3" open "audio/a.mp3"; a null
                            // or empty folder leaves the URI as it is.
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + '/' + uri;
                            }
                            task.execute(getAssets().openFd(uri));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoFallbackRunnable(this, item));
                            }
                        }
                    } else {
                        StreamTrackInfoTask task = new StreamTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item an error runnable is posted instead of starting a fetch.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable2(this));
                }
            }
        }
    }

    /**
     * Ticks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * is shown; an unlisted repeat mode ticks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem subMenu = menu.findItem(R.id.shuffle_mode);
        if (subMenu != null) {
            SubMenu original = subMenu.getSubMenu();
            if (original != null) {
                MenuItem item = original.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        subMenu = menu.findItem(R.id.repeat_mode);
        if (subMenu != null) {
            SubMenu original = subMenu.getSubMenu();
            if (original != null) {
                RepeatMode mode = getRepeatMode();
                int id;
                switch (mode) {
                    case OFF :
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK :
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS :
                        id = R.id.repeat_mode_all;
                        break;
                    default :
                        id = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = original.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react here. A manager status of EXPANDED triggers a fresh
     * expansion, and SAVED a load that accepts a file up to one day old; any other status leaves
     * the playlist as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            PlayerLifecycle.onRestart();
            CacheError status =
                    Audio163688_PlaylistManager.getStatus(this);
            if (status == CacheError.EXPANDED) {
                expandPlaylist();
            } else if (status == CacheError.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; onResume applies it to the list.
        listState = savedInstanceState.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        PlayerLifecycle.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // listState is also kept in the field, so an onResume without recreation re-applies it.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(LIST_STATE, listState);
        if (pendingItem != null) {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        savedInstanceState.putString(LAST_BAD7_HTML, lastHtml);
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The info text's scroll offset is read from the live view only while the dialog shows;
        // otherwise the key is not written and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    infoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, infoScrollY);
                }
            }
        }
        savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);
        savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds both services once per start cycle, registers the three receivers, and refreshes the
     * player controls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        PlayerLifecycle.onStart(this);
        ActionBarHelper
                .updateTheme(getSupportActionBar(), themeId);
        streamMode = PodcastPreferences.getPlayerType(this);
        if (!audioServiceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent(
                    "com.SoltaNix.Passaros.Coleiro.femea.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.PLAYER_TYPE", LOCAL);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound in the same step as the player service, so it shares the
            // same bind guard.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are created and registered only when null; onStop unregisters and nulls them,
        // which pairs each registration with one unregistration.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.SoltaNix.Passaros.Coleiro.femea.broadcast.STATE_CHANGED");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.POSITION_CHANGED");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.TRACK_CHANGED");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio163688$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio163688$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.SoltaNix.Passaros.Coleiro.femea.Audio163688.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163688.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163688.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163688.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163688.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio163688$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // This can run before the service is connected; with no service the seek bar is simply
        // disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // No save is sent while the manager is already saving or expanding.
            if (!Audio163688_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (audioServiceBound || bindPending) {
            unbindService(audioConnection);
            audioServiceBound = false;
            bindPending = false;
        }
        if (connected) {
            unbindService(cacheConnection);
            connected = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Nulling trackTitleView makes the next updateSeekBar write the service's now-playing text
        // again.
        trackTitleView = null;
        seekBar = null;
        // A spinner still showing is removed, and progressPending is cleared with it.
        hideProgressIndicator();
        PlayerLifecycle.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Clears the fetch state first so that a new fetch can start, then posts ShowTrackAltRunnable
     * through the handler created with the activity on the main thread.
     */
    private void postTrackInfo(AudioItem audio, PlaybackResult result) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new ShowTrackAltRunnable(this, audio, result));
        }
    }

    /**
     * Orders other than SHUFFLE show the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        View view = findViewById(R.id.indicator_shuffle);
        if (view != null) {
            ImageView imageView = (ImageView) view;
            switch (playOrder) {
                case SEQUENTIAL :
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE :
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default :
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Applies the order to both the local and the service playlist, updates the icon and stores
     * the choice. A switch to SHUFFLE reshuffles the local playlist, and the service's only when
     * its order does not already match the local one. The toast is optional; menu selections pass
     * null.
     */
    private void setPlaylistMode(PlayOrder playOrder, String toast) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);
        SharedPreferences prefs = getSharedPreferences(
                AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PLAYLIST_MODE,
                        playOrder.name());
                // commit writes to disk before returning, and the next getPlaylistMode reads the
                // new value.
                prefsEditor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        View view = findViewById(R.id.indicator_repeat);
        if (view != null) {
            ImageView imageView = (ImageView) view;
            switch (repeatMode) {
                case OFF :
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK :
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS :
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default :
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * The repeat mode is set on the service, the local playlist, the icon and the preferences
     * file, each where present.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences(
                AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(REPEAT_MODE, repeatMode.name());
                prefsEditor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * The playing flag counts only when the service holds this playlist, and exactly one of the
     * play and pause buttons is visible afterwards. Example: playing true while the service is on
     * another playlist shows play.
     */
    private void updatePlayPauseButtons(boolean playing) {
        playing = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null URI counts as not different, so it never starts a fetch.
     */
    private boolean isDifferentFromLastHtml(String uri) {
        return uri != null && !uri.equals(lastHtml);
    }

    /**
     * i is used both as the playlist index and as the adapter position. With no service nothing is
     * started; only selectedIndex and the current index change. Otherwise the service gets this
     * playlist, autoplay off and a play intent for index i. If the service is not bound yet, the
     * same intent is used to bind; updateSeekBar runs only when it is already bound.
     */
    private void playTrackAt(int i) {
        selectedIndex = i;
        if (playlist != null) {
            playlist.setCurrentIndex(i);
        }
        AudioItem audio = (AudioItem) getListAdapter()
                .getItem(i);
        if (audio != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.extra.TRACK_INDEX", i);
                startService(playIntent);
                // Let updateSeekBar() show the new track title
                trackTitleView = null;
                if (!audioServiceBound) {
                    bindPending = true;
                    bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of the one on screen instead of
     * queueing behind it.
     */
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

    /**
     * Builds a plain-text share. With a prepared service it uses listening_to around the
     * now-playing text (skipped when that equals no_track), then a space and the current item's
     * URI. Otherwise it uses describeTrack of the local current item. If the text is still empty,
     * the app title goes into listening_to. Example: now-playing "Song" and URI "u" give the
     * listening_to text for "Song" followed by " u".
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.isPrepared()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackName);
            }
            AudioItem audio = audioService.getCurrentItem();
            if (audio != null && audio.hasUri()) {
                if (text.length() > 0) {
                    text += ' ';
                }
                text += audio.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                text = describeTrack(playlist.getCurrentItem());
            }
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to,
                    ActionBarHelper.getAppTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Produces "Title (Album, Artist, Year) uri", skipping missing parts; e.g. title "T", artist
     * "A", year "Y" give "T (A, Y) uri". With no title only the uri is used. The result is
     * wrapped in listening_to; with neither title nor uri, or a null item, it is empty.
     */
    private String describeTrack(AudioItem audio) {
        String text = "";
        if (audio != null) {
            text = audio.getTitle();
            if (text != null && text.length() > 0) {
                String album = audio.getAlbum();
                String artist = audio.getArtist();
                String year = audio.getYear();
                boolean hasAlbum =
                        album != null && album.length() > 0;
                boolean hasArtist =
                        artist != null && artist.length() > 0;
                boolean hasYear =
                        year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist; //$NON-NLS-1$
                        }
                        if (hasYear) {
                            text += ", " + year; //$NON-NLS-1$
                        }
                    } else if (hasArtist) {
                        text += artist;
                        if (hasYear) {
                            text += ", " + year; //$NON-NLS-1$
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (audio.hasUri()) {
                    if (text.length() > 0) {
                        text += ' ';
                    }
                    text += audio.getUri();
                }
            } else {
                String uri = audio.getUri();
                if (uri == null || uri.length() == 0) {
                    text = "";
                } else {
                    text = audio.getUri();
                }
            }
        }
        return (text.length() == 0) ? text : getString(R.string.listening_to, text);
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid item, not a live stream, and
     * telephony when the type is RINGTONE; each failure shows its own toast. The work itself goes
     * to SetRingtoneService with the item, the playlist folder and the type, and
     * Audio163688$SetRingtoneReceiver ignores its result broadcasts.
     */
    private void setAsRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem audio = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    audio = playlist.getItem(index);
                }
                if (audio != null) {
                    if (audio.getType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony()
                            && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra(
                                "com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.AUDIO_ITEM", audio);
                        intent.putExtra(
                                "com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra(
                                "com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the manager to load the saved file, passing maxAge in the MAX_AGE_MILLISECS extra;
     * callers pass one day or 0. The outcome arrives as a broadcast, and a PLAYLIST_NOT_LOADED
     * answer makes the receiver expand the playlist instead.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(this, Audio163688_PlaylistManager.class);
        intent.setAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163688.PlaylistManager.action.LOAD");
        intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME", PLAYLISTFILENAME);
        intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Only the three RingtoneManager types have names, and any other type throws
     * IllegalArgumentException; the callers here pass only those three.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE :
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION :
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM :
                name = getString(R.string.alarm_sound);
                break;
            default :
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Creates the adapter on first use and afterwards swaps its playlist, so one adapter instance
     * lives across reloads. It then restores the saved scroll (row 0, offset 0 when nothing is
     * stored) and handles pendingAutoPlay.
     */
    private void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio163688));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt(LIST_INDEX, 0);
                int top = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (pendingAutoPlay && playlist != null && audioService != null) {
                boolean match = playlist.isSamePlaylist(audioService
                        .getPlaylist());
                // Auto-play starts track 0 only if the service is stopped, or paused on a
                // different playlist; a pause on this playlist is left alone.
                if (audioService.isStopped()
                        || (audioService.isPaused() && !match)) {
                    playTrackAt(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * Looks the view up on first use and caches it; without the view the text is dropped.
     */
    private void setTimeTotal(String timeTotal) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeTotal);
        }
    }

    /**
     * Same lazy lookup as setTimeTotal; timeCurrentView is also used by hideLoadingIndicator.
     */
    final void setTimeCurrent(String timeCurrent) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeCurrent);
        }
    }

    /**
     * Hands a template playlist to the manager through its static slot and starts an EXPAND that
     * reads the four resource arrays and saves the result. Unlike the non-expandable path in
     * onCreate, the builder itself gets no resource arrays. If the builder returns null, a toast
     * appears and the list is redrawn with the existing playlist. The spinner stays until a
     * PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(getApplicationContext(), Audio163688_PlaylistManager.class);
        intent.setAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163688.PlaylistManager.action.EXPAND");
        PlaylistExpander expander = new PlaylistExpander(this)
                .setName(PLAYLISTNAME)
                .setExpansion(PlaylistExpansion.AUTOMATIC)
                .setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName());
        Playlist temp = expander.build();
        if (temp != null) {
            Audio163688_PlaylistManager.setCurrentPlaylist(temp);
            intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio163688_track_files);
            intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio163688_track_titles);
            intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio163688_track_descriptions);
            intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio163688_track_types);
            intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME",
                    PLAYLISTFILENAME);
            intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * statusText is stored even when the view is missing, so onSaveInstanceState still keeps the
     * text.
     */
    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Reads the stored name from the preferences file, defaulting to OFF. valueOf throws
     * IllegalArgumentException for an unknown name and never returns null, so the fallback to the
     * playlist, then the service, then OFF runs only if getSharedPreferences returned null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            String savedRepeatMode = prefs.getString(REPEAT_MODE,
                    RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(savedRepeatMode);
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

    /**
     * Same scheme as getRepeatMode, with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder order = null;
        SharedPreferences prefs = getSharedPreferences(
                AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            String savedPlaylistMode = prefs.getString(PLAYLIST_MODE,
                    PlayOrder.SEQUENTIAL.name());
            order = PlayOrder.valueOf(savedPlaylistMode);
        }
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Stores the first visible row and the pixel offset of its top edge; for example, row 12
     * scrolled 40 px under the top stores 12 and -40, which setSelectionFromTop restores. With no
     * child view the offset is 0. The player state and current index are stored only when a
     * playlist exists.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt(LIST_INDEX, index);
                prefsEditor.putInt(LIST_TOP, top);
                if (playlist != null) {
                    prefsEditor.putString(PLAYLIST_STATE, playlist.getPlayerState().name());
                    prefsEditor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    /**
     * False while either the service or the playlist is null; otherwise it is the playlist's
     * isSamePlaylist test against the service's playlist.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Without a TelephonyManager the device is taken to have telephony; only PHONE_TYPE_NONE means
     * it has none.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean telephony = true;
        if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            telephony = false;
        }
        return telephony;
    }

    /**
     * With no refresh item yet, the request is remembered in progressPending and carried out by
     * onCreateOptionsMenu.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending request too, so a later menu build does not show a stale spinner.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Refreshes the seek bar, times, title and play/pause buttons from the service, but only when
     * the service plays this playlist; otherwise the bar is disabled. The title is taken from the
     * service only when trackTitleView is null, which onStop and playTrackAt arrange. While a
     * track plays, it posts progressRunnable after DELAY_MILLIS to keep the display moving.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // A position of -1 shows 0:00 with progress 0; a duration of -1 likewise shows
                    // 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, DELAY_MILLIS);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener object is attached on every call.
                seekBar.setOnSeekBarChangeListener(
                        new ProgressSeekListenerAlt(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Puts this playlist into the manager's static slot and starts a SAVE for the same file name;
     * the receiver does nothing with the resulting PLAYLIST_SAVED broadcast.
     */
    final void savePlaylist() {
        Intent intent = new Intent(this, Audio163688_PlaylistManager.class);
        intent.setAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163688.PlaylistManager.action.SAVE");
        intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME", PLAYLISTFILENAME);
        Audio163688_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Helpers used by the receivers and callbacks

    static String formatPosition(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Lets the receiver refill the adapter, or create it, with the current playlist.
     */
    static void refreshList(Audio163688 audio, ListView listView) {
        audio.refreshListAdapter(listView);
    }

    /**
     * Fills the info dialog strings from a live-stream result. A non-empty song title is placed
     * under the item title after two line separators, e.g. "Radio", a blank line, then "Tune". The
     * shoutcast block lists status (online when streamStatus is non-zero), current and unique
     * listeners, peak, maximum and bitrate, one per line. Without a result only the title is set
     * and the block is empty. Artist, album and year are always blanked, and the description comes
     * from the item.
     */
    static void applyTrackInfo(Audio163688 audio, AudioItem item, PlaybackResult result) {
        if (result != null && result != PlaybackResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(result.getStreamStatus() != 0
                            ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.getCurrentListeners()),
                            Integer.valueOf(result.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(result.getPeakListeners())))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(result.getMaxListeners())))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_bitrate,
                            Integer.valueOf(result.getBitrate())))
                    .toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * service gives for that URI.
     */
    static boolean isCacheProtected(Audio163688 audio, String uri) {
        return audio.cacheService != null && uri != null && uri.length() > 0
                && new File(audio.cacheService.getPath(uri)).exists();
    }

    static void postTrackInfo(Audio163688 audio, AudioItem item, PlaybackResult result) {
        audio.postTrackInfo(item, result);
    }

    // Points the service's current track into the given playlist and hands it to the service
    static void syncServicePlaylist(Audio163688 audio, Playlist target) {
        if (audio.audioService != null && target != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When servicePlaylist.isIdentical(audio.playlist) holds, the current index is
                // left as is; a service playlist that fails isSamePlaylist with target makes the
                // method return without touching the service.
                if (!servicePlaylist.isIdentical(audio.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(target)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // If the service's own index is -1 or no longer points at the item the service
                    // is playing, the item is looked up in target, first as an item and then by
                    // URI, and -1 from both leaves the index unchanged. Example: the service plays
                    // the item found at target index 4 while its list says 2, so target's current
                    // index becomes 4.
                    if (currentIndex == -1
                            || !AudioItem.areSame(servicePlaylist.getItem(currentIndex),
                                    audio.audioService.getCurrentItem())) {
                        AudioItem currentItem = audio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = target.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = target.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (target.isValidIndex(currentIndex)) {
                        target.setCurrentIndex(currentIndex);
                    }
                }
                // The player state is copied even when the index was kept; with no service
                // playlist, target is handed over without it.
                target.setPlayerState(audio.audioService.getState());
            }
            audio.audioService.setPlaylist(target);
            audio.audioService.refreshPlaylist();
        }
    }

    static void showPlayPauseState(Audio163688 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    static boolean isNewHtml(Audio163688 audio, String uri) {
        return audio.isDifferentFromLastHtml(uri);
    }

    /**
     * Resets the scroll offset and returns the new value, 0.
     */
    static int resetInfoScrollY(Audio163688 audio) {
        audio.infoScrollY = 0;
        return 0;
    }

    static AudioItem clearPendingItem(Audio163688 audio) {
        audio.pendingItem = null;
        return null;
    }

    static AsyncTask clearTrackInfoTask(Audio163688 audio) {
        audio.trackInfoTask = null;
        return null;
    }

    /**
     * Does nothing unless both the blinker and the time view exist; the view is made visible so
     * that blinking does not leave it hidden.
     */
    static void hideLoadingIndicator(Audio163688 audio) {
        if (audio.loadingIndicator != null && audio.timeCurrentView != null) {
            audio.loadingIndicator.stopBlinking();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the seek bar if needed and shows position zero both on the bar and as 0:00.
     */
    static void resetSeekBar(Audio163688 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setTimeCurrent("0:00");
    }

    static void showLoadingIndicator(Audio163688 audio) {
        if (audio.loadingIndicator != null) {
            audio.loadingIndicator.startBlinking();
        }
    }

    /**
     * Reads both modes from preferences, so the icons follow the stored choice.
     */
    static void updateModeIndicators(Audio163688 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    /**
     * Starts the track at playlist index 0.
     */
    void startPendingPlayback() {
        playTrackAt(0);
    }

    void clearPendingAutoPlay() {
        pendingAutoPlay = false;
    }

    // The row last chosen for playing, which a stopped player service takes as its current track.
    private static int selectedIndex = -1;

    /**
     * selectedIndex is static, so it outlives any one activity instance; it stays -1 until
     * playTrackAt first runs.
     */
    static int getSelectedIndex() {
        return selectedIndex;
    }

    // The current time blinks while the player is paused.
    void showPausedState() {
        showLoadingIndicator(this);
    }

    /**
     * Runs on every connection to the player service: restarts the task that brings the cache
     * entries of the playlist up to date.
     */
    void refreshCacheStates() {
        // Any earlier sync is cancelled first so that only the newest keeps running; onStop also
        // cancels it.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        // The activity is set before execute, so the task has it from the start.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * With the reference cleared, download and delete fall back to intents and cancel-download is
     * skipped.
     */
    static void releaseCacheService(Audio163688 audio) {
        audio.cacheService = null;
    }

    // Nothing more is needed once the track info is shown.
    void onTrackInfoShown(String uri) {
    }

    static AsyncTask clearPendingTask(Audio163688 audio) {
        audio.pendingTask = null;
        return null;
    }
}
