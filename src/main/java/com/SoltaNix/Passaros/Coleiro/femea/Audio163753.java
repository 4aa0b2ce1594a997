/*
 * Shows a list of audio tracks with playback controls and forwards user actions to a bound
 * AudioService as start-service intents carrying play, pause, stop, previous or next actions. The
 * playlist is either built in onCreate from resource arrays or loaded, expanded and saved by
 * Audio163753_PlaylistManager, whose broadcasts reach a registered receiver. onStart binds the
 * audio and cache services and registers three receivers; onStop saves the playlist, unbinds and
 * unregisters, with serviceBound, serviceBinding and cacheBound tracking that state. Shuffle and
 * repeat choices are stored in shared preferences and applied to both the local and the service
 * playlist. Track info uses a progress dialog that starts a background fetch and an info dialog
 * filled from the trackInfo fields.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * Acts as the click listener for every control button; list rows and their context menu entries
 * map to playlist indices through positionOffset.
 */
public class Audio163753 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Theme resource id; -1 means not yet resolved, and onCreate looks it up only while it still
	 * holds -1.
	 */
	int themeId = -1;

	private static boolean defaultEnabled = true;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerType streamMode = PlayerType.STREAM;

	/**
	 * Static, so it is shared by all instances; onCreate asks it whether the action bar shows
	 * home-as-up.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * The refresh menu entry, kept only while needRefreshAction holds; it is null until the
	 * options menu is created, which is why showRefreshProgress may have to defer through
	 * refreshPending.
	 */
	private MenuItem refreshItem;

	/**
	 * One Toast reused by showToast, so repeated messages replace each other's text instead of
	 * queueing.
	 */
	private Toast toast = null;

	/**
	 * Content view of the track info dialog, inflated in onCreateDialog and read by
	 * onPrepareDialog and onSaveInstanceState.
	 */
	private View trackInfoView;

	/**
	 * Current-time label, looked up lazily by setTimeText.
	 */
	TextView blinkView;
	private TextView timeTotal;

	/**
	 * Set by the service connection; null until bound and again after onDestroy, so every use
	 * checks it first.
	 */
	AudioService audioService;
	/**
	 * serviceBound is true once connected, while serviceBinding is true from the bindService call
	 * on, so onStart does not bind twice and onStop unbinds even before the connection callback
	 * has arrived.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean configRetained;

	/**
	 * Cache service while bound; the download and delete context actions fall back to
	 * start-service intents when it is null.
	 */
	AudioCacheService cacheService;

	/**
	 * These flags gate both the context menu entries and the matching actions in
	 * onContextItemSelected.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;

	private boolean shareAllowed = true;

	boolean blinkVisible = false;

	boolean playWhenLoaded = false;

	/**
	 * Set when the refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu then shows it, and the flag is saved across recreation.
	 */
	private boolean refreshPending;
	/**
	 * Whether the options menu keeps the refresh entry; onCreate sets it for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * When false, onCreateOptionsMenu removes the share action.
	 */
	private boolean showShareAction = true;

	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Display rotation read at the end of onCreate; -1 when no default display was returned.
	 */
	private int displayRotation = -1;
	/**
	 * Track info dialog state; all of these are written to the saved instance state and read back
	 * in onCreate so the dialog survives recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the track info text, applied after layout in onPrepareDialog.
	 */
	int scrollPosition;
	/**
	 * Last text given to setTrackTitle, restored in onCreate.
	 */
	String statusText;

	/**
	 * True when the playlist is built by Audio163753_PlaylistManager, which loads, expands and
	 * saves it, rather than built in place from resource arrays.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, populateList starts the first track once the service and playlist are both
	 * present, then clears it.
	 */
	boolean pendingAutoPlay;

	AsyncTask playlistLoader;
	Playlist playlist;
	/**
	 * URI for which live stream info is skipped by hasNewHtml; volatile, so a write on one thread
	 * is visible to others.
	 */
	volatile String lastBadHtml;
	/**
	 * Item whose info is being fetched; saved as GettingTrackInfo so a recreated activity knows a
	 * fetch was under way.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running info fetch; cancelled when the progress dialog is cancelled or the activity is
	 * destroyed.
	 */
	AsyncTask fetchTask;

	private ImageView backgroundImage;

	/**
	 * List scroll state saved in onSaveInstanceState or onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private Parcelable listState;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	SeekBar seekBar;

	/**
	 * Each receiver is created and registered in onStart, then unregistered and nulled in onStop.
	 */
	private Audio163753$AudioServiceReceiver audioReceiver;

	private Audio163753$PlaylistManagerReceiver playlistManagerReceiver;

	private Audio163753$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Binding callbacks that set audioService and serviceBound on connect.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection4(this);

	/**
	 * Binding callbacks for AudioCacheService, bound together with the audio service in onStart.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection6(this);

	/**
	 * onPausedState calls startBlinking on it.
	 */
	ProgressHelper indicatorController = new ProgressHelper(
			new BlinkRunnable22(this));

	@Override
	public void onClick(final View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist first, so the TRACK_INDEX extra refers to its
					// current index; with no playlist index 0 is sent.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent i = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					int trackIndex = (playlist != null) ? playlist
							.getCurrentIndex() : 0;
					i.putExtra(
							"com.SoltaNix.Passaros.Coleiro.femea.extra.TRACK_INDEX",
							trackIndex);
					// Player type 0, the same value onStart binds with.
					i.putExtra(
							"com.SoltaNix.Passaros.Coleiro.femea.extra.PLAYER_TYPE",
							0);
					startService(i);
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
				// While the service plays this playlist, prev and next go through the service;
				// otherwise only the local current index moves and the list redraws to show it.
				if (isPlayingPlaylist()) {
					startService(new Intent(
							audioService.getPrevAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(TrackAdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The box toggles between sequential and shuffle and shows a toast naming the new
				// state.
				PlayOrder mode = getPlaylistMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Each tap steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// onCreateContextMenu stores the list row as the item id and the action as the group id;
		// adding positionOffset turns the row into a playlist index.
		int position = item.getItemId();
		if (position != -1) {
			position += positionOffset;
			int groupId = item.getGroupId();
			// Track info remembers the item and shows dialog 3, whose onPrepareDialog starts the
			// fetch.
			if (groupId == 6) {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						TrackType type = audioItem.getType();
						boolean isSeekable = !type.isLiveStream();
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
			} else if (groupId == 1) {
				// Ringtone, notification and alarm recheck the flag that added the entry;
				// setRingtoneFromItem does the remaining checks.
				if (ringtoneAllowed) {
					setRingtoneFromItem(position,
							RingtoneManager.TYPE_RINGTONE);
				}
			} else if (groupId == 2) {
				if (notificationAllowed) {
					setRingtoneFromItem(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
			} else if (groupId == 3) {
				if (alarmAllowed) {
					setRingtoneFromItem(position,
							RingtoneManager.TYPE_ALARM);
				}
			} else if (groupId == 4) {
				// Share builds the text from the chosen item and falls back to the app title when
				// getNowPlayingText returns empty text.
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String text = getNowPlayingText(audioItem);
							if (text.length() == 0) {
								text = getString(
										R.string.listening_to,
										ActionBarHelper
												.getAppTitle(
														this,
														themeId));
							}
							intent = new Intent(
									Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(
									Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
			} else if (groupId == 14) {
				// Groups 14 and 15 both play the chosen track.
				playTrack(position);
			} else if (groupId == 15) {
				playTrack(position);
			} else if (groupId == 16) {
				// Pause and stop act only when the chosen row is the service's current track on
				// this same playlist; auto play is turned off before the request.
				if (audioService != null && playlist != null) {
					boolean isPlaylistTrack = (playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position));
					if (isPlaylistTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass()));
					}
				}
			} else if (groupId == 17) {
				if (audioService != null && playlist != null) {
					boolean isPlaylistTrack = (playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position));
					if (isPlaylistTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass()));
					}
				}
			} else if (groupId == 18) {
				// Reset to beginning.
				if (audioService != null && playlist != null) {
					// For the playing track the service seeks to 0 and the cached progress is
					// cleared; for other tracks only the cached progress is cleared, which needs
					// the bound cache service. The list redraws only if something was reset.
					boolean didReset = false;
					boolean isPlaylistTrack = (playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position));
					if (isPlaylistTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(
									playlist.getUri(position), 0);
						}
						didReset = true;
					} else {
						if (cacheService != null) {
							cacheService.setProgress(
									playlist.getUri(position), 0);
							didReset = true;
						}
					}
					if (didReset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if (groupId == 11) {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						TrackType type = audioItem.getType();
						boolean isSeekable = !type.isLiveStream();
						// Only cacheable, non-live items are downloaded; with the cache service
						// unbound, the same request goes out as a DOWNLOAD intent with AUTOPLAY
						// true.
						if (audioItem.isCacheable() && isSeekable) {
							if (cacheService != null) {
								cacheService
										.downloadAudio(audioItem.getUri(),
												false,
												true);
							} else {
								Intent intent = new Intent(
										"com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"com.SoltaNix.Passaros.Coleiro.femea.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
				}
			} else if (groupId == 12) {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						TrackType type = audioItem.getType();
						boolean isSeekable = !type.isLiveStream();
						// Same as the group above, but the download does not start playback.
						if (audioItem.isCacheable() && isSeekable) {
							if (cacheService != null) {
								cacheService
										.downloadAudio(audioItem.getUri(),
												false,
												false);
							} else {
								Intent intent = new Intent(
										"com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"com.SoltaNix.Passaros.Coleiro.femea.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
			} else if (groupId == 13) {
				// Cancelling needs the bound cache service; there is no intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
			} else if (groupId == 19) {
				// Delete falls back to a DELETE intent when the cache service is unbound.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteAudio(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
			} else {
				// Unknown groups go to the superclass; every listed group reports the item as
				// handled even when its checks stopped it.
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; NO_ID keeps the inflated root's own id
		// instead of replacing it.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View inflated = stub.inflate();
			if (inflated != null) {
				TextView tv = (TextView) inflated
						.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						// parseColor throws IllegalArgumentException on a bad colour string, which
						// leaves the layout's colour.
						tv.setTextColor(Color
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Leave at standard default.
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}
		// Buttons may already be cached; each listener is set only when the view exists in the
		// layout.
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

		ImageButton btn = (ImageButton) findViewById(R.id.prev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = (ImageButton) findViewById(R.id.next);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		View iv = findViewById(R.id.indicator_shuffle_box);
		if (iv != null) {
			iv.setOnClickListener(this);
		}
		iv = findViewById(R.id.indicator_repeat_box);
		if (iv != null) {
			iv.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false,
					homeAsUpHelper.shouldUseHomeAsUp(this, "gallery"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}

		// Registering the list makes onCreateContextMenu receive an AdapterContextMenuInfo for the
		// pressed row.
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader
					.loadImage(backgroundImage,
							getResources(),
							R.drawable.audio163753_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// A semi-transparent dark grey drawn over the background image.
			frosting.setBackgroundColor(0x7f333333);
		}
		boolean shouldFetchMetadata = false;
		// Restores what onSaveInstanceState wrote; the keys must match it exactly, including
		// LastBad7Html.
		if (icicle != null) {
			showingTrackInfo = icicle
					.getBoolean("ShowingTrackInfo");
			lastBadHtml = icicle.getString("LastBad7Html");
			trackInfoItem = icicle
					.getParcelable("GettingTrackInfo");
			// A fetch was in progress or the info dialog was open, so fresh info is wanted.
			shouldFetchMetadata = (trackInfoItem != null)
					? true
					: showingTrackInfo;
			trackInfoTitle = icicle
					.getString("TrackInfoTitle");
			trackInfoAlbum = icicle
					.getString("TrackInfoAlbum");
			trackInfoArtist = icicle
					.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle
					.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle
					.getString("TrackInfoDescription");
			scrollPosition = icicle.getInt("TrackInfoScrollY",
					0);
			statusText = icicle.getString("StatusText");
			// Shows the saved title before the player reconnects.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshPending = icicle.getBoolean(
					"StartProgressWhenActionReady", false);
			needRefreshAction = icicle.getBoolean(
					"NeedRefreshAction", false);
			playlistExpandable = icicle.getBoolean(
					"PlaylistIsExpandable", false);
		}
		pendingAutoPlay = false;
		// When the manager is already loading or expanding, its broadcast will deliver the
		// playlist, so no second load starts here.
		if (!Audio163753_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist
					.isExpandable(this,
							R.array.Audio163753_track_types,
							R.array.Audio163753_track_files);
			// Expandable playlists come from the manager: the max age is 0 when info must be
			// fetched again, otherwise 24 * 3600000 = 86,400,000 ms, one day.
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || shouldFetchMetadata
						? 0
						: 24 * 3600000);
			} else {
				// Otherwise the playlist is built at once from the resource arrays and shown.
				playlist = new PlaylistExpander(this)
						.setName("Audio163753/playlist_635155_341420_163753")
						.setResources(this,
								R.array.Audio163753_track_files,
								R.array.Audio163753_track_titles,
								R.array.Audio163753_track_descriptions,
								R.array.Audio163753_track_types)
						.setExpansion(PlaylistExpansion.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName()).build();
				populateList(listView);
			}
		} else {
			// Without saved state the flags are recomputed; with it, the restored values stand.
			if (icicle == null) {
				playlistExpandable = Playlist
						.isExpandable(this,
								R.array.Audio163753_track_types,
								R.array.Audio163753_track_files);
				needRefreshAction = playlistExpandable
						? true
						: false;
			}
			// Only expansion shows the refresh spinner, deferred through refreshPending until the
			// menu exists.
			if (Audio163753_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		PlayerLifecycle
				.onCreate(this,
						(LinearLayout) findViewById(R.id.contentLayout));
		// Applied after PlayerLifecycle has set up the content layout.
		ThemeHelper.apply(this);

		int rotation = -1;
		// rotation stays -1 if no default display is returned.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
		displayRotation = rotation;
	}

	/**
	 * Asks the manager service to load Audio163753_playlist.json; maxAgeMillis travels as an extra
	 * and the outcome comes back as one of the PlaylistManager broadcasts registered in onStart.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		Intent i = new Intent(
				"com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.action.LOAD",
				null, this, Audio163753_PlaylistManager.class);
		i.putExtra(
				"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME",
				"Audio163753_playlist.json");
		i.putExtra(
				"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(i);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast holds because the menu is registered on the list view, which supplies
		// AdapterContextMenuInfo.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = info.position + positionOffset;

		// Entries are added only for a valid index; each uses the row as item id and the action as
		// group id, which onContextItemSelected reads back.
		if (playlist != null) {
			if (playlist.isValidIndex(pos)) {
				AudioItem audioItem = playlist.getItem(pos);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					// Track info is offered only when the item exists.
					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// Add menu items.
				if (ringtoneAllowed && hasPhoneService()) {
					menu.add(1, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationAllowed) {
					menu.add(2, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					menu.add(4, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Builds the share text "Title (album, artist, year)", leaving out missing parts and adding
	 * the URI for URL items. With no title, the URI alone is used. The result is wrapped in
	 * R.string.listening_to, and is empty when there is neither or the item is null.
	 */
	private String getNowPlayingText(final AudioItem item) {
		String text = "";
		if (item != null) {
			// getTitle may return null; that case takes the URI branch, which always reassigns
			// text.
			text = item.getTitle();
			boolean hasTitle = text != null && text.length() > 0;
			if (hasTitle) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null
						&& artist.length() > 0;
				boolean haYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || haYear) {
					// Example: title Song, no album, artist Band, year 1999 gives Song (Band,
					// 1999); with album Hits it becomes Song (Hits, Band, 1999).
					StringBuilder sb = new StringBuilder(text);
					sb.append(" (");
					if (hasAlbum) {
						sb.append(album);
						if (hasArtist) {
							sb.append(", ");
							sb.append(artist);
						}
						if (haYear) {
							sb.append(", ");
							sb.append(year);
						}
					} else if (hasArtist) {
						sb.append(artist);
						if (haYear) {
							sb.append(", ");
							sb.append(year);
						}
					} else {
						if (haYear) {
							sb.append(year);
						}
					}
					sb.append(")");
					text = sb.toString();
				}
				// The URI follows after one space, so the example above becomes Song (Band, 1999),
				// a space, then the URI.
				if (item.hasUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				String fn = item.getUri();
				if (fn != null && fn.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		}
		// Empty text stays empty so callers can substitute their own fallback.
		text = (text.length() == 0) ? text : getString(R.string.listening_to, text);
		return text;
	}

	private void setRingtoneFromItem(final int index, final int type) {
		// Checks run in order: mounted external storage, a playlist, a valid index, a non-live
		// item, and for ringtones a phone radio; each failure shows its own toast.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(index)
						? playlist.getItem(index)
						: null;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG)
								.show();
					} else {
						if (!hasPhoneService()
								&& type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG)
									.show();
						} else {
							// SetRingtoneService does the work and reports back through the
							// RINGTONE_SET or ERROR broadcast that ringtoneReceiver listens for.
							Intent i = new Intent(
									this,
									SetRingtoneService.class);
							i.putExtra(
									"com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.AUDIO_ITEM",
									item);
							i.putExtra(
									"com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.AUDIO_FOLDER",
									playlist
											.getFolder());
							i.putExtra(
									"com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(i);
						}
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)),
					Toast.LENGTH_LONG)
					.show();
		}
	}

	void populateList(final ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls swap in the current playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_audio163753));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the first visible row and its pixel offset written by savePlaybackPosition,
			// defaulting to the top.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Plays track 0 only if the service is stopped, or paused on another playlist; the
			// request is cleared either way so it runs once.
			if (pendingAutoPlay && playlist != null
					&& audioService != null) {
				boolean serviceEqualsPlaylist = playlist
						.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isStopped()
						|| (audioService.isPaused() && !serviceEqualsPlaylist)) {
					playTrack(0);
				}
				pendingAutoPlay = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the item and, when present, the
	 * stream status.
	 */
	final void setTrackInfo(final AudioItem item, final PlaybackResult result) {
		// The result is compared by reference with PlaybackResult.empty(); a match counts as no
		// stream status.
		if (result != null && result != PlaybackResult.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0) {
				// The stream's song title follows the item title after a blank line.
				trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + result.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online when the stream status is nonzero and offline otherwise, current
			// and unique listeners, peak listeners, max listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(result.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(result.getCurrentListeners()),
							Integer.valueOf(result.getUniqueListeners())))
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
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared so onPrepareDialog hides their sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// The row last chosen for playing, which a stopped player service takes as its current track.
	private static int selectedIndex = -1;

	// Whether the cache service is bound.
	boolean cacheBound;

	/**
	 * Static, so the value outlives any one activity instance.
	 */
	static int getSelectedIndex() {
		return selectedIndex;
	}

	// The current time blinks while the player is paused.
	void onPausedState() {
		indicatorController.startBlinking();
	}

	/**
	 * Plays the first track when the service connects after a refresh asked for it, unless the
	 * service is busy with this playlist.
	 */
	void startPendingPlayback() {
		// audioService and playlist must both be non-null here; neither is checked.
		if (audioService.isStopped() || (audioService.isPaused()
				&& !playlist.isSamePlaylist(audioService.getPlaylist()))) {
			playTrack(0);
		}
	}

	void clearPendingAutoPlay() {
		pendingAutoPlay = false;
	}

	// Runs on every connection to the player service: the controls follow its state.
	void refreshPlaybackViews() {
		initPlayer();
	}

	void clearCacheState() {
		cacheService = null;
	}

	void clearTrackInfoTask() {
		fetchTask = null;
	}

	void clearPendingItem() {
		trackInfoItem = null;
	}

	// A newly filled track info dialog starts at its top.
	void resetInfoScrollY() {
		scrollPosition = 0;
	}

	// Nothing more is needed once the track info is shown.
	void onTrackInfoShown(final String uri) {
	}

	/**
	 * Clearing fetchTask and trackInfoItem first means a later save or cancel no longer treats the
	 * fetch as pending; the dialog work is then posted to the main thread.
	 */
	void showTrackInfo(final AudioItem item, final PlaybackResult result) {
		fetchTask = null;
		trackInfoItem = null;
		if (mainHandler != null) {
			mainHandler.post(new TrackStartRunnable(this, item, result));
		}
	}

	/**
	 * False while the cache service is unbound or the URI is null or empty; otherwise the file at
	 * the service's path for the URI must exist.
	 */
	final boolean isCached(final String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Hands the playlist to the audio service, carrying over the service's
	 * current track when the service already holds a matching playlist.
	 */
	final void syncServicePlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Playlist.resetComparison is called before the comparisons below.
				// When the service's playlist is not the activity's current one, it must match
				// newPlaylist or nothing is handed over.
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept only when its item matches what the service is
					// playing; otherwise the playing item is looked up in newPlaylist, first as an
					// item and then by URI.
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1
							|| !AudioItem.areSame(servicePlaylist.getItem(currentIndex),
									audioService.getCurrentItem())) {
						// Example: service index 3 holds X but the service plays Y; if Y sits at 5
						// in newPlaylist, index 5 is used, while -1 leaves newPlaylist's index
						// alone.
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							currentIndex = newPlaylist.indexOf(current);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The player state is copied even when the service's playlist is identical to the
				// current one.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Unless the early return was taken, the service receives newPlaylist whenever both
			// are non-null.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		DialogInterface.OnClickListener ocl;
		// Dialog 2 shows track info; dialog 3 is the progress dialog shown while it is fetched.
		switch (id) {
		case ActionBarHelper.DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			// The view is kept in trackInfoView because onPrepareDialog fills it each time the
			// dialog is shown.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			ocl = new DialogOkListener2(this);
			DialogInterface.OnCancelListener cancelListener = new ProgressDialogCancelListener2(this);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, ocl)
					.setOnCancelListener(cancelListener).create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog
					.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			DialogInterface.OnCancelListener cancelProgress = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {
					// Cancelling stops the running fetch, so no info dialog follows.
					if (fetchTask != null) {
						fetchTask.cancel(true);
						clearTrackInfoTask();
						clearPendingItem();
					}
				}
			};
			progressDialog.setOnCancelListener(cancelProgress);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider share = (ShareActionProvider) item
						.getActionProvider();
				if (share != null) {
					share.setShareHistoryFileName("share_history.xml");
					// The share intent is built at menu creation, so it describes the track
					// playing at that moment.
					share.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// Default entries follow the audio entries.
		inflater.inflate(R.menu.default_options_menu, menu);
		if (this.needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is shown now that refreshItem is set.
			if (this.refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// PlayerLifecycle is told before the superclass runs.
		PlayerLifecycle.onDestroy(this);

		super.onDestroy();
		AudioService s = audioService;

		// cancel(true) may interrupt the fetch's thread; the pending item is dropped with it.
		if (fetchTask != null) {
			fetchTask.cancel(true);
			fetchTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		// Clearing the drawables releases the background image along with the view reference.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView list, final View view,
			final int position, final long id) {
		// The row plus positionOffset is the playlist index; a negative result is ignored.
		int i = position + positionOffset;
		if (i >= 0) {
			playTrack(i);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();
		boolean handled = false;
		if (id == R.id.goto_current_track) {
			handled = true;
			// Scrolls to the current track, converting its index back to a row.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.shuffle_mode_off) {
			// Shuffle entries leave handled false, so the method's result comes from
			// ActionBarHelper or the superclass; setPlaylistMode gets no toast text.
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
		} else if (id == R.id.shuffle_mode_on) {
			setPlaylistMode(PlayOrder.SHUFFLE, null);
		} else if (id == R.id.repeat_mode_off) {
			// Repeat entries act only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;

			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			handled = true;
		} else if (id == R.id.refresh) {
			// The list position is stored before the playlist is rebuilt, so populateList can
			// restore it.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
		} else if (id == R.id.share) {
			startActivity(createShareIntent());
			handled = true;
		}
		if (handled || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		PlayerLifecycle.onPause(this);

		super.onPause();

		// Saves scroll and current track on every pause so a later populateList can restore them.
		savePlaybackPosition();
		configRetained = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each section's heading, divider and text are shown only when its field is non-empty;
			// an empty title shows a placeholder instead.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				View artist_heading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artist_line = trackInfoView
						.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null
						&& trackInfoArtist.length() > 0) {
					if (artist_heading != null) {
						artist_heading.setVisibility(View.VISIBLE);
					}
					if (artist_line != null) {
						artist_line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (artist_heading != null) {
						artist_heading.setVisibility(View.GONE);
					}
					if (artist_line != null) {
						artist_line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				View album_heading = trackInfoView
						.findViewById(R.id.album_heading);
				View album_line = trackInfoView
						.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (album_heading != null) {
						album_heading.setVisibility(View.VISIBLE);
					}
					if (album_line != null) {
						album_line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (album_heading != null) {
						album_heading.setVisibility(View.GONE);
					}
					if (album_line != null) {
						album_line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				View year_heading = trackInfoView
						.findViewById(R.id.year_heading);
				View year_line = trackInfoView
						.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (year_heading != null) {
						year_heading.setVisibility(View.VISIBLE);
					}
					if (year_line != null) {
						year_line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (year_heading != null) {
						year_heading.setVisibility(View.GONE);
					}
					if (year_line != null) {
						year_line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				View shoutcast_heading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcast_line = trackInfoView
						.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcast_heading != null) {
						shoutcast_heading.setVisibility(View.VISIBLE);
					}
					if (shoutcast_line != null) {
						shoutcast_line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcast_heading != null) {
						shoutcast_heading.setVisibility(View.GONE);
					}
					if (shoutcast_line != null) {
						shoutcast_line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				View description_heading = trackInfoView
						.findViewById(R.id.description_heading);
				View description_line = trackInfoView
						.findViewById(R.id.description_line);

				tv = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (description_heading != null) {
						description_heading.setVisibility(View.VISIBLE);
					}
					if (description_line != null) {
						description_line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						final ScrollView sv = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posting runs the scroll after the pending layout pass, so the saved
							// offset can be reached.
							sv.post(new Runnable() {
								@Override
								public void run() {
									sv.scrollTo(0, scrollPosition);
								}
							});
						}
					}
				} else {
					if (description_heading != null) {
						description_heading.setVisibility(View.GONE);
					}
					if (description_line != null) {
						description_line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {

			// Dialog 3 starts the fetch that matches the item's kind.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				final TrackType type = item.getType();
				boolean isLiveStream = type.isLiveStream();
				// Live stream info is fetched only when the URI differs from lastBadHtml; otherwise
				// an empty result is shown at once.
				if (isLiveStream) {
					if (hasNewHtml(item.getUri())) {
						trackInfoItem = item;

						AudioItemCallback2 listener = new AudioItemCallback2(
								this, item);
						TrackMetadataTask task = new TrackMetadataTask(
								listener);
						fetchTask = task;
						task.execute(item.getUri());
					} else {
						PlaybackResult results = PlaybackResult
								.empty();
						showTrackInfo(item, results);
					}
				} else {

					trackInfoItem = item;
					PlaybackReadyListener2 listener = new PlaybackReadyListener2(
							this, item);

					// Asset items are read through an AssetFileDescriptor, other non-live items by
					// URI with StreamTrackInfoTask.
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(
								listener);
						fetchTask = task;
						try {
							String fileName = item.getUri();
							// A dialog restored before the playlist has loaded tries the bare URI; its failure
							// shows the item's own info.
							String dir = (playlist != null) ? playlist.getFolder() : null;
							if (dir != null && !"".equals(dir)) {
								fileName = dir + "/" + fileName;
							}
							// openFd throws IOException for a missing asset; the handler then
							// clears the pending fetch and posts PlaybackStartRunnable2 instead.
							AssetFileDescriptor afd = getAssets()
									.openFd(
											fileName);
							task.execute(afd);
						} catch (IOException e1) {
							e1.printStackTrace();
							fetchTask = null;
							trackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new PlaybackStartRunnable2(
										this, item));
							}
						}
					} else {
						StreamTrackInfoTask task = new StreamTrackInfoTask(
								listener);
						fetchTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, such as after a restore where none was saved,
				// TrackInfoErrorRunnable22 is posted.
				if (mainHandler != null) {
					mainHandler.post(new TrackInfoErrorRunnable22(this));
				}
			}
		}
	}

	/**
	 * True for a non-null URI that differs from lastBadHtml.
	 */
	boolean hasNewHtml(final String uri) {
		return uri != null && !uri.equals(lastBadHtml) ? true : false;
	}

	void playTrack(final int index) {
		// The static selectedIndex is set even when the service is not bound yet.
		selectedIndex = index;
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The list adapter must already be set; the same index is used for the playlist and the
		// adapter, so rows and playlist indices must line up.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(
				index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);
				// Auto play is turned off before the explicit play request.
				Intent i = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				i.putExtra(
						"com.SoltaNix.Passaros.Coleiro.femea.extra.TRACK_INDEX",
						index);
				startService(i);
				// Clearing the cached title view makes initPlayer set the title again.
				trackTitleView = null;
				// If not bound yet, the play intent is also used to bind, and initPlayer runs from
				// the connection rather than here.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(i, audioConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					initPlayer();
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem sub = menu.findItem(R.id.shuffle_mode);
		if (sub != null) {
			SubMenu subMenu = sub.getSubMenu();
			if (subMenu != null) {
				// Checks the submenu entry that matches the stored shuffle mode.
				PlayOrder playlistMode = getPlaylistMode();
				MenuItem it = subMenu
						.findItem(playlistMode == PlayOrder.SEQUENTIAL
								? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (it != null) {
					it.setChecked(true);
				}
			}
		}
		sub = menu.findItem(R.id.repeat_mode);
		if (sub != null) {
			SubMenu subMenu = sub.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId;
				// Unknown values check the off entry.
				switch (repeatMode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem it = subMenu.findItem(itemId);
				if (it != null) {
					it.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only manager-built playlists react to the manager's stored status: EXPANDED starts
		// another expansion, SAVED reloads with a one-day age, any other status does nothing.
		if (playlistExpandable) {
			PlayerLifecycle.onRestart();

			CacheError status = Audio163753_PlaylistManager
					.readStatus(this);
			if (status == CacheError.EXPANDED) {
				expandPlaylist();
			} else if (status == CacheError.SAVED) {
				loadPlaylist(24 * 3600000);
			}
		}
	}

	final void expandPlaylist() {
		final Intent i = new Intent(
				"com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio163753_PlaylistManager.class);

		// The playlist is built without resources and handed to the manager through its static
		// setter before the service starts; the resource array ids travel as extras.
		final Playlist expanding = new PlaylistExpander(this)
				.setName("Audio163753/playlist_635155_341420_163753")
				.setExpansion(PlaylistExpansion.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName()).build();

		if (expanding != null) {
			Audio163753_PlaylistManager.setCurrentPlaylist(expanding);
			i.putExtra(
					"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio163753_track_files);
			i.putExtra(
					"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio163753_track_titles);
			i.putExtra(
					"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio163753_track_descriptions);
			i.putExtra(
					"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio163753_track_types);
			i.putExtra(
					"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME",
					"Audio163753_playlist.json");
			// The manager is asked to save after expanding, under the same file name that
			// loadPlaylist and savePlaylist use.
			i.putExtra(
					"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(i);
			showRefreshProgress();
		} else {
			// If build returns null, the current playlist is shown again.
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	private Intent createShareIntent() {
		String tt = "";
		// Prefers the service's now playing text unless it is empty or the no_track placeholder,
		// followed by the current item's URI after a space.
		if (audioService != null && audioService.isPrepared()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				tt = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.hasUri()) {
					if (tt.length() > 0) {
						tt = tt + " ";
					}
					tt = tt + audioItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			tt = getNowPlayingText(playlist.getCurrentItem());
		}
		// Falls back to the app title, so the shared text is never empty.
		if (tt.length() == 0) {
			String title = ActionBarHelper.getAppTitle(this, themeId);
			tt = getString(R.string.listening_to, title);
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, tt);
		return shareIntent;
	}

	private void showRefreshProgress() {
		// Without the menu item the request is remembered in refreshPending, which
		// onCreateOptionsMenu honours and onSaveInstanceState preserves.
		if (refreshItem != null) {
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// listState from a restore is applied once and then dropped so later resumes keep the
		// current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		// PlayerLifecycle runs after the list state is restored.
		PlayerLifecycle.onResume(this);
	}

	private void savePlaybackPosition() {
		int i = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// top is the first visible row's pixel offset, 0 when no rows are shown; populateList
		// passes both values to setSelectionFromTop.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				ed.putInt("listIndex", i);
				ed.putInt("listTop", top);
				// Player state and current index are stored only when a playlist exists.
				if (playlist != null) {
					ed.putString("playerState", playlist
							.getPlayerState().name());
					ed.putInt("currentTrack", playlist
							.getCurrentIndex());
				}
				// commit writes synchronously before returning.
				ed.commit();
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// it.
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is also kept in listState, so onResume applies it even without
		// recreation.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// A pending fetch item is saved so onCreate can tell that a fetch was in progress.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise
		// TrackInfoScrollY is not written.
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				scrollPosition = v.getScrollY();
				outState.putInt("TrackInfoScrollY",
						scrollPosition);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast",
				trackInfoShoutcast);
		outState.putString("TrackInfoDescription",
				trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady",
				refreshPending);
		outState.putBoolean("NeedRefreshAction",
				needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		PlayerLifecycle.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(),
				themeId);
		streamMode = PodcastPreferences.getPlayerType(this);
		// serviceBinding stops a second bind while the first is still connecting; the cache
		// service is bound under the same condition.
		if (!(serviceBound || serviceBinding)) {
			if (!serviceBound) {
				serviceBinding = true;
				Intent i = new Intent(
						"com.SoltaNix.Passaros.Coleiro.femea.audio.action.START",
						null, this, AudioService.class);
				i.putExtra(
						"com.SoltaNix.Passaros.Coleiro.femea.extra.PLAYER_TYPE",
						0);
				bindService(i, audioConnection,
						Context.BIND_AUTO_CREATE);
				bindService(new Intent(this, AudioCacheService.class), cacheConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.SoltaNix.Passaros.Coleiro.femea.broadcast.STATE_CHANGED");
			filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.POSITION_CHANGED");
			filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.TRACK_CHANGED");

			filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.broadcast.ERROR");
			// Each receiver is created only when none is registered, and onStop nulls them, so
			// every start pairs with one stop.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio163753$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio163753$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio163753$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Controls are refreshed now; if the service is not connected yet, initPlayer leaves the
		// seek bar disabled.
		initPlayer();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// A manager-built playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable) {
			if (!Audio163753_PlaylistManager
					.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		// Unbinding also covers a bind still in progress, because bindService has already
		// registered the connection.
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Forces fresh view lookups on the next start.
		trackTitleView = null;
		// Dropping the seek bar stops progressRunnable, which checks for null before running again.
		seekBar = null;

		// Removes any spinner and clears refreshPending.
		hideRefreshProgress();

		PlayerLifecycle.onStop(this);
	}

	Runnable progressRunnable = new ProgressUpdateRunnable22(this);

	final void initPlayer() {
		// Looked up on each call; the seek bar is enabled only while the service holds this
		// activity's playlist.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				// Before the service is prepared, the bar shows 0 and the time labels keep their
				// text.
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					// -1 means no position or duration is known; the labels then show 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeText(TimeFormatter
								.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeText("0:00");
					}
					int total = audioService.getDuration();
					if (total != -1) {
						setTotalTime(TimeFormatter
								.format(total));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Each call posts another progressRunnable, so calling this repeatedly while
						// playing can start more than one update loop.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
				// The play and pause buttons follow the service's playing state.
				updatePlayPauseButtons(audioService.isPlaying());

			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Added to a list row to get a playlist index and subtracted for the reverse; with its default
	 * of 0, rows and indices coincide.
	 */
	private int positionOffset;

	@Override
	protected void onUserLeaveHint() {
		AudioService s = audioService;
	}

	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);

		// Applied later in onResume rather than here.
		listState = state.getParcelable("listState");
	}

	/**
	 * The view lookup is cached; a layout without the label makes the call do nothing.
	 */
	private void setTotalTime(final String time) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(time);
		}
	}

	final void setTimeText(final String time) {
		if (blinkView == null) {
			blinkView = (TextView) findViewById(R.id.time_current);
		}
		if (blinkView != null) {
			blinkView.setText(time);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// PlayerLifecycle sees the back press before the activity handles it.
		PlayerLifecycle.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * statusText is stored even when the view is missing, so the title survives recreation through
	 * the saved state.
	 */
	final void setTrackTitle(final String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	private String getRingtoneTypeName(final int type) {
		String typeName;
		// Only the three RingtoneManager types used by the context menu are accepted; any other
		// value throws.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Reads the mode setRepeatMode stores; a missing key gives OFF, and valueOf throws
	 * IllegalArgumentException for a stored name that is not a RepeatMode constant. The playlist
	 * and service fallbacks apply only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences settings = getSharedPreferences(
				"com.SoltaNix.Passaros.Coleiro.femea.AudioActivity",
				0);
		if (settings != null) {
			mode = RepeatMode.valueOf(settings.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same pattern as getRepeatMode, reading PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences settings = getSharedPreferences(
				"com.SoltaNix.Passaros.Coleiro.femea.AudioActivity",
				0);
		if (settings != null) {
			mode = PlayOrder
					.valueOf(settings.getString(
							"PLAYLIST_MODE",
							PlayOrder.SEQUENTIAL
									.name()));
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

	/**
	 * The playlist reaches the manager through its static setter before the SAVE request, which
	 * names the file to write.
	 */
	final void savePlaylist() {
		Intent i = new Intent(
				"com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.action.SAVE",
				null, this, Audio163753_PlaylistManager.class);
		i.putExtra(
				"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME",
				"Audio163753_playlist.json");
		Audio163753_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(final PlayOrder playOrdering) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			switch (playOrdering) {
			case SEQUENTIAL:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void setPlaylistMode(final PlayOrder ordering, final String toast) {
		if (playlist != null) {
			playlist.setPlayOrder(ordering);
			// Choosing shuffle reshuffles the local playlist each time, even if it was already
			// shuffled.
			if (ordering == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null
				? audioService.getPlaylist()
				: null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(ordering);
			if (ordering == PlayOrder.SHUFFLE) {
				// The service's playlist is shuffled only if its order differs from the local one
				// after that shuffle, so a service holding the same list is not reshuffled a
				// second time.
				boolean wasPlaylist = playlist != null
						? servicePlaylist.hasSameOrder(playlist)
						: false;
				if (!wasPlaylist) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(ordering);
		SharedPreferences settings = getSharedPreferences(
				"com.SoltaNix.Passaros.Coleiro.femea.AudioActivity",
				0);
		if (settings != null) {
			SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				// Stored under PLAYLIST_MODE for getPlaylistMode.
				ed.putString("PLAYLIST_MODE", ordering.name());
				ed.commit();
			}
		}
		// Menu choices pass null, so they change the mode without a toast.
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	void updateRepeatIndicator(final RepeatMode repeatMode) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (repeatMode) {
			case OFF:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	private void setRepeatMode(final RepeatMode repeatMode,
			final String toast) {
		// Applied to the service and the local playlist, each only when present, then shown and
		// stored under REPEAT_MODE for getRepeatMode.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences settings = getSharedPreferences(
				"com.SoltaNix.Passaros.Coleiro.femea.AudioActivity",
				0);
		if (settings != null) {
			SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	void updatePlayPauseButtons(final boolean visible) {
		// visible is the service's playing flag; play shows when nothing plays or the service is
		// on another playlist, pause otherwise, so exactly one of the two is visible when both
		// exist.
		boolean showPlay = !visible || !isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPlay) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPlay) {
				pauseButton.setVisibility(View.GONE);
			} else {
				pauseButton.setVisibility(View.VISIBLE);
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// True only when the service is bound and holds the same playlist as this activity.
		boolean value = audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService
						.getPlaylist());
		return value;
	}

	private void showToast(final String text) {
		if (text != null && text.length() > 0) {
			// One Toast is created lazily and reused, so each new message replaces the shown text.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private boolean hasPhoneService() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as phone service; otherwise any phone type except
		// PHONE_TYPE_NONE does.
		return telephony == null
				|| telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

}
