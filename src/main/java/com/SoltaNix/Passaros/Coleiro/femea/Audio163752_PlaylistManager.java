/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. onHandleIntent reads the intent action and hands LOAD
 * to loadPlaylist, EXPAND to a PlaylistExpander chain, and SAVE to savePlaylist. Each stage
 * records a CacheError through setStatus, which keeps it in a field and also commits it to private
 * SharedPreferences, so the static readStatus helpers can report progress from any ContextWrapper.
 * The playlist that was loaded or expanded lives in a static field, so EXPAND and SAVE need a
 * prior LOAD or setCurrentPlaylist call. CANCEL is acted on in onStartCommand, which sets flags
 * that the worker checks afterwards.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio163752_PlaylistManager extends IntentService {

	/**
	 * Preference file that holds the last status; its name carries the 163752 segment, so this
	 * manager's status is kept apart from the other managers' statuses.
	 */
	private static final String SHARED_PREFRENCES_ID = 
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163752.PlaylistManager";
	
	/**
	 * Request actions are private while the broadcast actions below are public, so outside
	 * receivers can filter on results by these names.
	 */
	private static final String ACTION_LOAD = 
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163752.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = 
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163752.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = 		
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163752.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL	= 
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163752.PlaylistManager.action.CANCEL";
	/**
	 * Every result broadcast also carries CATEGORY_DEFAULT, which a receiver's filter must allow.
	 */
	public static final String ACTION_PLAYLIST_EXPANDED =
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163752.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_ERROR	= 
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163752.PlaylistManager.broadcast.ERROR";
	public static final String ACTION_PLAYLIST_SAVED = 
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163752.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_LOADED =
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163752.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED =
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163752.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	/**
	 * Extra keys lack the 163752 segment, so they are the same strings the other manager classes
	 * use.
	 */
	public static final String EXTRA_FILENAME = 
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME";
	/**
	 * Read with a default of ONE_DAY; a value of zero or less turns the age check in loadPlaylist
	 * off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = 
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * String-array resource ids for expansion; an absent extra reads as 0.
	 */
	private static final String EXTRA_FILES_RES_ID = 
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = 	
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = 
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = 
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public static final String EXTRA_STATUS = 
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = 
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String STATUS = "STATUS";
	
	/**
	 * 24*60*60*1000 = 86,400,000, which still fits in int arithmetic before it is widened to long.
	 */
	private static final long ONE_DAY = 24 * 60 * 60 * 1000;
	
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	
	/**
	 * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast send
	 * its name.
	 */
	private volatile CacheError status = CacheError.UNKNOWN;
	
	/**
	 * Static, so it outlives each service instance; it is replaced only by a successful LOAD or
	 * EXPAND or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	public Audio163752_PlaylistManager() {
		super("Audio163752_PlaylistManager");
	}
	
	/**
	 * Returns null unless the file loads and is fresh enough. Status becomes NOT_FOUND,
	 * ERROR_LOADING, STALE or FRESH, but stays LOADING when the store reports it was cancelled or
	 * failed. A new PlaylistStore is put in the field first, so a CANCEL in onStartCommand reaches
	 * this load.
	 */
	private Playlist loadPlaylist(String file, long maxPlaylistAgeMillis) {
		
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		
		if (playlistStore != null) {
			
			try {
				// current time
				long now = System.currentTimeMillis();
				// load playlist from file
				playlistStore.load(this, file);
				// If loading was cancelled or failed
				if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
					playlist = null;
				// Check cache validity (max age)
				} else {
				    long age = now - playlistStore.timestamp;
				    // Example: maxAge 86,400,000 and a timestamp 25 hours old give an age of
				    // 90,000,000, which is stale. A negative age, with the timestamp ahead of the
				    // clock, is also treated as stale.
				    if (maxPlaylistAgeMillis > 0 && (age < 0 || age > maxPlaylistAgeMillis)) {
				    	setStatus(CacheError.STALE);
				    } else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(CacheError.FRESH);
				    }
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to get its own NOT_FOUND status.
				setStatus(CacheError.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(CacheError.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored yet. valueOf throws IllegalArgumentException if the
	 * stored text is not a CacheError name.
	 */
	static CacheError readStatus(ContextWrapper contextWrapper) {
		
		CacheError status = CacheError.UNKNOWN;
		SharedPreferences preferences = contextWrapper.
				getSharedPreferences(SHARED_PREFRENCES_ID, MODE_PRIVATE);
		if (preferences != null && preferences.contains(STATUS)) {
			status = CacheError.valueOf(preferences.getString(
					STATUS, CacheError.UNKNOWN.name()));
		}
        return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Rejects a null playlist, or a null or empty file, with ERROR_SAVING and an error broadcast.
	 * Otherwise it wraps the playlist in a new store, writes it, and broadcasts the saved file
	 * name.
	 */
	private void savePlaylist(Playlist playlist, String file) {
		
		if (playlist == null || file == null || "".equals(file)) {
			setStatus(CacheError.ERROR_SAVING);
			broadcastError(file, null);
		} else {
			// SAVING is set before the store is replaced, so onDestroy skips cancelling a store
			// that is writing.
			setStatus(CacheError.SAVING);
			playlistStore = new PlaylistStore(playlist);
			try {
				if (playlistStore != null) {
					playlistStore.save(this, file);
					setStatus(CacheError.SAVED);
					// Broadcast playlist saved successfully.
					Intent playlistSaved = new Intent();
					playlistSaved.setAction(ACTION_PLAYLIST_SAVED);
					playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
					playlistSaved.putExtra(EXTRA_FILENAME, file);
					sendBroadcast(playlistSaved);				
				}
			} catch (IOException e) {
				// Error saving playlist to file.
				e.printStackTrace();
		    	setStatus(CacheError.ERROR_SAVING);
				broadcastError(file, null);
			}
		}
	}

	/**
	 * The field is assigned before the write, so a broadcastError right after sees the new value.
	 * commit() writes synchronously, so readStatus can see the value as soon as this returns.
	 */
	private void setStatus(CacheError state) {
		status = state;
		SharedPreferences preferences = getSharedPreferences(
				SHARED_PREFRENCES_ID, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(STATUS, state.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The status name tells receivers which stage failed. The file and playlist id are added only
	 * when they are non-null.
	 */
	private void broadcastError(String file, String playlistId) {
		
		Intent errorBroadcast = new Intent();
		errorBroadcast.setAction(ACTION_ERROR);
		errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		errorBroadcast.putExtra(
				EXTRA_STATUS, status.name());
		if (file != null) {
			errorBroadcast.putExtra(EXTRA_FILENAME, file);
		}
		if (playlistId != null) {
			errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(errorBroadcast);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == CacheError.EXPANDING;
	}
	
	/**
	 * EXPANDING makes both isLoading and isSaving true, as well as isExpanding.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		CacheError status = readStatus(contextWrapper);
		return status == CacheError.LOADING || status == CacheError.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper contextWrapper) {
		CacheError status = readStatus(contextWrapper);
		return status == CacheError.SAVING || status == CacheError.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// The store is cancelled by setting its state field directly, and only when a save is not
		// in progress, so a write is left to finish.
		if (status != CacheError.SAVING && playlistStore != null && 
				(playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				Playlist playlist = null;
				// LOADING is persisted first; every path below then either replaces it or leaves
				// it as the reported reason.
				setStatus(CacheError.LOADING);
				final String packageFile = intent.getStringExtra(EXTRA_FILENAME);
				final long maxPlaylistAgeMillis = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, ONE_DAY);
				if (packageFile == null || "".equals(packageFile)) {
			    	setStatus(CacheError.ERROR_LOADING);
			    	broadcastError(packageFile, null);
				} else {
					playlist = loadPlaylist(packageFile, maxPlaylistAgeMillis);
					// Cancellation wins even if a playlist was loaded; the result is then dropped
					// and currentPlaylist is kept. The cancelled flag is never cleared in this
					// class, so later LOAD and EXPAND requests on the same instance also report
					// cancellation.
					if (cancelled ||
							(playlistStore != null && playlistStore.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(CacheError.CANCELLED_LOADING);
						broadcastError(packageFile, null);
					} else {
						if (playlist != null) {
							// Broadcast playlist loaded successfully.
							if (playlist != null) {
								Intent playlistLoaded = new Intent();
								playlistLoaded.setAction(ACTION_PLAYLIST_LOADED);
								playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is set before the broadcast, so a receiver
								// calling getCurrentPlaylist gets the new one.
								currentPlaylist = playlist;
								playlistLoaded.putExtra(EXTRA_FILENAME, packageFile);
								sendBroadcast(playlistLoaded);				
							}
						} else {
							// Broadcast playlist not loaded.
							Intent playlistNotLoaded = new Intent();
							playlistNotLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
							playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The status extra gives the reason: STALE, NOT_FOUND or
							// ERROR_LOADING, or LOADING when the store failed without raising an
							// exception.
							playlistNotLoaded.putExtra(EXTRA_STATUS, status.name());
							playlistNotLoaded.putExtra(EXTRA_FILENAME, packageFile);
							sendBroadcast(playlistNotLoaded);				
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				Playlist playlist = null;
				setStatus(CacheError.EXPANDING);				
				// Expansion works from a local copy, so a setCurrentPlaylist call during the build
				// does not change its source.
				Playlist savedPlaylist = currentPlaylist;
				if (savedPlaylist == null) {
					setStatus(CacheError.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String savedPlaylistId = savedPlaylist.getId();
					// If an id extra is missing, 0 reaches getStringArray, which throws
					// Resources.NotFoundException for that id.
					final int filesId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String file = intent.getStringExtra(
							EXTRA_FILENAME);
					// "".equals(null) is false, so a null file still sets this flag; savePlaylist
					// then rejects it with ERROR_SAVING.
					final boolean savePlaylist = (!"".equals(file) &&
							intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false));
					// A CANCEL that came before this request makes the method return here without
					// building anything.
					if (cancelled) {
						setStatus(CacheError.CANCELLED_EXPANDING);
					    broadcastError(null, savedPlaylist.getId());
					    playlist = null;
						return;
					} else {
					    if (savedPlaylist == null) {
							playlist = null;
					    } else {
							final Resources packageResources = getResources();
							if (packageResources == null) {
								playlist = null;
							} else {
								// A new expander is put in the field for each request, so
								// onStartCommand and onDestroy can cancel this build.
								expander = new PlaylistExpander(savedPlaylist.getId(), 
										savedPlaylist.getName());
								if (expander == null) {
									playlist = null;
								} else {
							    	final String[] files = packageResources.getStringArray(
											filesId);
							    	final String[] titles = packageResources.getStringArray(
											titlesId);
							    	final String[] descriptions = packageResources.getStringArray(
											descriptionsId);
							    	final String[] trackTypes = packageResources.getStringArray(
											trackTypesId);
							    	// Builds a playlist with the saved id and name, copies the
							    	// description, settings, options and extras, and appends
							    	// tracks from the four parallel resource arrays.
							    	playlist = expander.withDescription(savedPlaylist.getDescription()).
							    		with(savedPlaylist.getSettings()).
							    		with(savedPlaylist.getOptions()).
							    		with(savedPlaylist.getExtras()).
							    		addTracks(files, titles, descriptions, trackTypes).
							    		build();
								}
					    	}
					    }
					}
				    // Cancellation is checked before the null result, so a cancelled build is
				    // reported as CANCELLED_EXPANDING and not as an expansion error.
				    if (expander != null && expander.isCancelled()) {
						setStatus(CacheError.CANCELLED_EXPANDING);
					    broadcastError(null, savedPlaylistId);
				    } else if (playlist == null) {
				    	// Playlist expanding error
						setStatus(CacheError.ERROR_EXPANDING);
					    broadcastError(null, savedPlaylistId);
				    } else {
				    	setStatus(CacheError.EXPANDED);
						// Broadcast playlist expanded successfully.
						if (playlist != null) {
							Intent playlistExpanded = new Intent();
							playlistExpanded.setAction(ACTION_PLAYLIST_EXPANDED);
							playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the static one before the broadcast,
							// and a later SAVE writes this expanded version.
							currentPlaylist = playlist;
							playlistExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(playlistExpanded);				
						}
				    	// The save runs after the expanded broadcast, so the status moves
				    	// EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
				    	if (savePlaylist == true) {
					    	savePlaylist(playlist, file);					    		
				    	}
				    }
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(CacheError.SAVING);
				// A null currentPlaylist ends in ERROR_SAVING through savePlaylist's checks.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, so a CANCEL takes effect at once instead of
	 * waiting behind queued work. The intent is still passed to super, which queues it;
	 * onHandleIntent then does nothing for it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
