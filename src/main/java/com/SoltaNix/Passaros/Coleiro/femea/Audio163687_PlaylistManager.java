package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * As we're storing information about the status of the playlist in the
 * application's shared preferences, we use a name that's virtually certain
 * to be unique, to minimise the possibility of conflict with other 
 * applications.
 */
public class Audio163687_PlaylistManager extends IntentService {
    /*
     * Action strings for our service
     */
    private static final String ACTION_LOAD_PLAYLIST = "com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.action.LOAD";
    /**
     * The action strings carry the Audio163687 prefix and the extras below do not. Senders must
     * use these exact strings.
     */
    private static final String ACTION_EXPAND_PLAYLIST = "com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST = "com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL_PLAYLIST = "com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.action.CANCEL";
    /*
     * Extras keys
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_IN_MILLISECS = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /*
     * Broadcast strings
     */
    public static final String BROADCAST_PLAYLIST_ERROR = "com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.broadcast.ERROR";
    /**
     * Every broadcast adds CATEGORY_DEFAULT. A receiver's IntentFilter must list that category, or
     * the broadcast does not match it.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent with EXTRA_STATUS and EXTRA_FILENAME, so receivers can tell why nothing was loaded.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /*
     * Playlist / storage object for the current playlist and its manager.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread in onHandleIntent writes these, while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;
    
    /**
     * This is the in-memory copy of the status. setStatus also persists it, so getStatus can read
     * it without a service instance.
     */
    private volatile CacheError status = CacheError.UNKNOWN;
    /**
     * Only a cancel intent sets this, and nothing here clears it. Every later load or expand on
     * the same instance reports as cancelled. A newly created service starts with it false.
     */
    private volatile boolean cancelled;
    
    /**
     * Return the currently loaded / in use playlist. Should be preferred
     * to accessing the static variable of the PlaylistManager class itself
     * in order to keep this package hidden.
     * @return the current playlist, or null if there is none.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Load the playlist stored in the serialised object file 'playlistFileName'
     * in our local data store (see PlaylistStore.loadFromFile) and return it.
     * Sets the status to FRESH if the playlist has been loaded, STALE if it
     * is older than the maximum age, NOT_FOUND if there is no such file or
     * ERROR_LOADING if reading it failed.
     * @param playlistFileName name of the serialised Playlist object file
     * @param maxAgeMilliseconds max age of archive in milliseconds, 0 = forever.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMilliseconds) {
    	// Each load makes a new store and replaces the previous one. A cancel only reaches the
    	// store held here at that moment.
    	storage = new PlaylistStore();
    	if (storage != null) {
            try {
            	// The time is taken before the file is read, so the time spent loading does not
            	// count towards the playlist's age.
            	long now = System.currentTimeMillis();
            	storage.load(this, playlistFileName);
            	// A cancelled or failed load leaves the status as it was and returns null.
            	if (!storage.isCancelled() && !storage.hasFailed()) { // loaded okay
            		long age = now - storage.timestamp;
            		// A maxAge of zero or less means the playlist never goes stale. A negative
            		// age, meaning the timestamp is in the future, counts as stale. For example,
            		// with maxAge 86400000 and a file saved 90000000 ms ago, the age exceeds the
            		// limit and the status becomes STALE.
            		if ((maxAgeMilliseconds > 0) && ((age < 0) || (age > maxAgeMilliseconds))) {
                        this.setStatus(CacheError.STALE);
            		} else {
            			// The status becomes FRESH only after the playlist object has been
            			// obtained.
            			Playlist loaded = storage.getPlaylist(this);
            			this.setStatus(CacheError.FRESH);
            			return loaded;
            		}
            	}
            }
            catch (FileNotFoundException fn) {
                // This catch must stay above the IOException catch, which would otherwise take a
                // missing file and report ERROR_LOADING instead of NOT_FOUND.
                this.setStatus(CacheError.NOT_FOUND);
            }
            catch (IOException io) {
            	io.printStackTrace();
                this.setStatus(CacheError.ERROR_LOADING);
            }
    	}
    	// Returns null for stale, missing, unreadable, failed or cancelled loads. The status set
    	// above tells these cases apart.
    	return null;
    }
    
    /**
     * Return the current status of the playlist manager. If there is
     * no status defined in the shared preferences, returns UNKNOWN.
     * @return value from the CacheError enumeration.
     */
    static CacheError getStatus(ContextWrapper context) {
        CacheError result = CacheError.UNKNOWN;
        // This preferences name and the "STATUS" key must match setStatus, or the stored status is
        // never seen.
        SharedPreferences prefs = context.getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains("STATUS"))) {
            // The default only matters if the key disappears between contains and getString.
            String ord = prefs.getString("STATUS", CacheError.UNKNOWN.name());
            // valueOf throws IllegalArgumentException when the stored name is not a current
            // constant, so renaming a CacheError constant breaks previously stored values.
            result = CacheError.valueOf(ord);
        }
        return result;
    }
    
    /**
     * Set the current playlist.
     * @param playlist the playlist to use from now on
     */
    static void setPlaylist(Playlist playlist) {
        // This swaps the playlist in place: no status is set and nothing is broadcast.
        currentPlaylist = playlist;
    }
    
    /**
     * Store the given playlist in a file with the given name. If either
     * is missing, or writing fails, the status is set to ERROR_SAVING and
     * an error is broadcast.
     * @param playlist playlist object to store
     * @param playlistArchiveFileName name of the file to store the playlist in.
     */
    private void savePlaylist(Playlist playlist, String playlistArchiveFileName) {
        // A null or empty file name, or a null playlist, skips writing and goes straight to
        // ERROR_SAVING.
        if ((playlist != null) && (playlistArchiveFileName != null) && !"".equals(playlistArchiveFileName)) {
        	// SAVING is set before the store exists, so an onDestroy during the save leaves the
        	// storage task running.
        	this.setStatus(CacheError.SAVING);
        	// The save store replaces any load store. A cancel arriving now marks this save store
        	// as cancelled.
        	storage = new PlaylistStore(playlist);
        	if (storage != null) {
            	try {
            		// On success the status and broadcast come only after saveToFile returns
            		// without throwing.
            		storage.save(this, playlistArchiveFileName);
                    // Set status to 'saved' and broadcast about it.
                    this.setStatus(CacheError.SAVED);
                    Intent save = new Intent();
                    save.setAction(BROADCAST_PLAYLIST_SAVED);
                    save.addCategory(Intent.CATEGORY_DEFAULT);
                    save.putExtra(EXTRA_FILENAME, playlistArchiveFileName);
                    this.sendBroadcast(save);
            		return;
            	} catch (IOException io) {
            		io.printStackTrace();
            	}
        	}
        }
        // Also reached when saveToFile threw an IOException.
        this.setStatus(CacheError.ERROR_SAVING);
        // A null file name is simply left out of the error broadcast.
        this.broadcastError(playlistArchiveFileName, null);
    }
    
    /**
     * Set the type of status that this object is in, at the current
     * moment. Note that we use a single static value in the shared
     * preferences for this, so access to it can be meaningful in
     * different contexts.
     * @param st which type of status we're now in.
     */
    private void setStatus(CacheError st) {
        // The in-memory copy is updated first. broadcastError and the NOT_LOADED broadcast read
        // it, not the preferences.
        status = st;
        // store the value in shared preferences
        SharedPreferences shpref = this.getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.Audio163687.PlaylistManager", Context.MODE_PRIVATE);
        if (shpref != null) {
            SharedPreferences.Editor edit = shpref.edit();
            if (edit != null) {
                // The name is stored rather than the ordinal, so reordering the enum keeps stored
                // values valid. commit() writes synchronously, so the new status is readable
                // before any broadcast that follows.
                edit.putString("STATUS", st.name());
                edit.commit();
            }
        }
    }
    
    /**
     * The broadcast reports the status at the time of sending, so callers set the status first.
     */
    private void broadcastError(String playlistArchiveFileName, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // status starts as UNKNOWN and each setStatus call passes an enum constant, so name()
        // never sees null here.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (playlistArchiveFileName != null) {
            broadcast.putExtra(EXTRA_FILENAME, playlistArchiveFileName);
        } if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(broadcast); 
    }
    
    /**
     * Utility function to determine whether the playlist manager is currently in
     * the process of expanding a playlist.
     * @return true only if the status of the playlist manager is EXPANDING
     */
    static boolean isExpanding(ContextWrapper context) {
        // These helpers read the persisted status, so they work from any context without a running
        // service.
        return (getStatus(context) == CacheError.EXPANDING);
    }
    /**
     * Utility function to determine whether the playlist manager is currently in
     * the process of loading or expanding a playlist.
     * @return true only if the status of the playlist manager is LOADING or EXPANDING
     */
    static boolean isActive(ContextWrapper context) {
        CacheError pls = getStatus(context);
        // Any other status, including FRESH or EXPANDED, counts as not active.
        return ((pls == CacheError.LOADING) || (pls == CacheError.EXPANDING));
    }
    /**
     * Utility function to determine whether the playlist manager is currently in
     * the process of saving or expanding a playlist.
     * @return true only if the status of the playlist manager is SAVING or EXPANDING
     */
    static boolean isSaved(ContextWrapper context) {
        CacheError pls = getStatus(context);
        // A status of SAVED gives false. Only SAVING or EXPANDING give true.
        return ((pls == CacheError.SAVING) || (pls == CacheError.EXPANDING));
    }
    ///////////////////////////////////////////////////////////////
    //     EXTENDING INHERITED CLASS FILE IntentService BELOW    //
    ///////////////////////////////////////////////////////////////
    
    /**
     * The playlist manager is implemented as an IntentService. This
     * constructor just calls the IntentService's constructor, passing
     * it the name of its implementing class.
     */
    public Audio163687_PlaylistManager () {
        // Labels the worker thread, so that if something goes wrong we can
        // somehow identify which thread it was...
        super("Audio163687_PlaylistManager");
    }
    
	/*
	 * The standard 'lifecycle' methods for an IntentService: onCreate, onHandleIntent
	 * and onDestroy.
	 * Note that four actions can be sent to the PlaylistManager service:
	 * ACTION_LOAD_PLAYLIST, ACTION_EXPAND_PLAYLIST, ACTION_SAVE_PLAYLIST
	 * and ACTION_CANCEL_PLAYLIST
	 */
	
	// Called when the service is first created. We don't really have to
	// do anything here.
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Stop any storage task (unless we're saving) and any expander task
	 * that is still pending or running when the service is destroyed.
	 */
	@Override
	public void onDestroy() {
	    // A save in progress is deliberately left to finish when the service is destroyed.
	    if (status != CacheError.SAVING) { // we don't ever cancel saving...
	        // This reads the volatile status from the main thread, while the worker may be
	        // changing it.
	        if ((storage != null) && (storage.isPending() || storage.isRunning())) {
	            storage.state = TaskState.CANCELLED;
	        }
	    }
	    if ((expander != null) && (expander.isPending() || expander.isRunning())) {
	        // The expander is cancelled whatever the status, including during a save that follows
	        // an expansion.
	        expander.cancel();
	    }
	    super.onDestroy();
	}
	
	// Called for each intent given to the class. We deal with the
	// ACTION_LOAD_PLAYLIST, ACTION_EXPAND_PLAYLIST and ACTION_SAVE_PLAYLIST actions.
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
            final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // LOADING is set before the extras are checked, so isActive reports true from the
                // start of the load.
                this.setStatus(CacheError.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // default maximum age is one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECS, 86400000L);
                // A missing name is reported with BROADCAST_PLAYLIST_ERROR. A named file that
                // fails to load gets BROADCAST_PLAYLIST_NOT_LOADED further down.
                if ((fileName == null) || "".equals(fileName)) {
                    // Can't do a lot if there's no playlist specified...
                    this.setStatus(CacheError.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                } else {
                    // load the playlist from the stored object file...
                    Playlist loaded = this.loadPlaylist(fileName, maxAge);
                    // Cancellation is checked after loading and takes precedence over a successful
                    // result, so a cancelled load never replaces the current playlist.
                    if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        // Been cancelled in between...
                        this.setStatus(CacheError.CANCELLED_LOADING);
                        this.broadcastError(fileName, null);
                    } else if (loaded != null) {
                        if (loaded != null) {
                            // Set playlist to be the current one, and broadcast
                            // about loading it.
                            Intent load = new Intent();
                            load.setAction(BROADCAST_PLAYLIST_LOADED);
                            load.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only on a successful, fresh load.
                            currentPlaylist = loaded;
                            load.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(load);
                        }
                    } else {
                        Intent dontload = new Intent();
                        dontload.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        dontload.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING, or it is unchanged
                        // when the load failed or was cancelled inside storage, so receivers can
                        // tell why nothing was loaded.
                        dontload.putExtra(EXTRA_STATUS, status.name());
                        dontload.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(dontload);
                    }
                }
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
			    // EXPANDING is set before checking that there is a playlist, so even a missing
			    // playlist briefly shows as expanding.
			    this.setStatus(CacheError.EXPANDING);
			    // This takes a snapshot of the static field, so the whole expansion works on one
			    // playlist.
			    Playlist pl = currentPlaylist;
			    if (pl != null) {
			        // The original id is captured so that error broadcasts name the playlist that
			        // was asked for.
			        final String playlistOriginalId = pl.getId();
    		        // All four ids are required. getStringArray throws Resources.NotFoundException
    		        // for an id that does not exist, such as the default 0. That exception leaves
    		        // onHandleIntent with the status still EXPANDING.
    		        final int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
    		        final int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
    		        final int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
    		        final int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
    		        final String fileName = intent.getStringExtra(EXTRA_FILENAME);
    		        // A null file name passes this check. savePlaylist then rejects it with
    		        // ERROR_SAVING.
    		        final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			        Resources res = null;
			        Playlist expanded = null;
			        // A cancel received earlier stops the expansion before any resources are read.
			        if (cancelled) {
                        this.setStatus(CacheError.CANCELLED_EXPANDING);
                        broadcastError((String)null, pl.getId());
                        return;
                    } else if (pl != null) {
        		        res = this.getResources();
        		        if (res != null) {
        		            // The expander is stored in the field before the arrays are read and
        		            // built, so a cancel from onStartCommand or onDestroy can reach it
        		            // mid-build.
        		            this.expander = new PlaylistExpander(pl.getId(), pl.getType());
        		            if (this.expander != null) {
                                String files[] = res.getStringArray(filesArrayResId);
        		                String titles[] = res.getStringArray(titlesArrayResId);
        		                String descriptions[] = res.getStringArray(descriptionsArrayResId);
        		                String trackTypes[] = res.getStringArray(trackTypesArrayResId);
        		                // The playback position and paused time are carried over from the
        		                // old playlist into the expanded one.
        		                expanded = expander.setUnknownTitle(pl.getUnknownTitle()).setPausedTime(pl.getPausedTime()).setPlayingTrackIndex(pl.getPlayingTrackIndex()).setPlayingExpanded(pl.isPlayingExpanded()).addTracks(files, titles, descriptions, trackTypes).build();
        		            }
        		        }
			        }
			        // Cancellation is checked before the result, so a cancelled expansion is
			        // reported as cancelled even if build returned a playlist.
			        if ((expander != null) && expander.isCancelled()) {
			            this.setStatus(CacheError.CANCELLED_EXPANDING);
			            this.broadcastError((String)null, playlistOriginalId);
			        }else if (expanded != null) {
	                    this.setStatus(CacheError.EXPANDED);
	                    if (expanded != null) {
	                        // Set playlist to be the current one, and broadcast
	                        // about expanding it.
	                        Intent broadcast = new Intent();
	                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                        // The shared playlist is replaced only on success, and before the
	                        // broadcast so that receivers already see the new one.
	                        currentPlaylist = expanded;
	                        // Success reports the expanded playlist's id. The error paths report
	                        // the id captured before expanding.
	                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
	                        sendBroadcast(broadcast);
	                    }
	                    // Saving runs after the EXPANDED broadcast, so receivers get EXPANDED
	                    // before SAVED or ERROR_SAVING.
	                    if (saveAfterExpanding) {
	                        // The status then moves on from EXPANDED to SAVING, and ends as SAVED
	                        // or ERROR_SAVING.
	                        this.savePlaylist(expanded, fileName);
	                    }
			        } else {
			            this.setStatus(CacheError.ERROR_EXPANDING);
			            broadcastError((String)null, playlistOriginalId);
			        }
			    } else {
			        // With no current playlist, the error broadcast carries neither a file name
			        // nor a playlist id.
			        this.setStatus(CacheError.ERROR_EXPANDING);
			        broadcastError((String)null, null);
			    }
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // savePlaylist sets SAVING again itself and reports ERROR_SAVING if there is no
                // current playlist or no file name.
                this.setStatus(CacheError.SAVING);
                // IntentService handles intents one at a time in arrival order. This saves
                // whatever playlist is current when this intent's turn comes, which may be one
                // expanded by an earlier intent.
                this.savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                // Let onStartCommand do this work
            }
		}
	}
	
	/**
	 * Called everytime we get a new command (intent) on this intent service.
	 * A cancel intent is handled here straight away rather than being queued
	 * for onHandleIntent, so that running storage and expander tasks can be
	 * stopped.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Check whether it's a cancel intent - and if so, immediately stop
		// the storage worker thread.
        final String action = (intent == null) ? null : intent.getAction();
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect while the worker is still busy with an earlier intent.
		if (intent != null && ACTION_CANCEL_PLAYLIST.equals(action)) {
			// Set on the main thread and read by the worker; the field is volatile for that
			// reason.
			cancelled = true;
	        if (storage != null) {
	            // Marking the store cancelled makes loadPlaylist skip its result. onHandleIntent
	            // then reports CANCELLED_LOADING.
	            storage.state = TaskState.CANCELLED;
	        }
			//let's stop the expander thread if there is one already going
			if ((expander != null) && (expander != null)) {
			    expander.cancel();
			}
			// The cancel intent is still passed to super below and reaches onHandleIntent, where
			// it does nothing.
			stopSelf();
		}
		// super queues the intent for the worker thread. It returns START_NOT_STICKY, since
		// setIntentRedelivery is never called here.
		return super.onStartCommand(intent, flags, startId);
	}
}
