/*
 * Runs as an IntentService that loads a stored playlist, expands it with tracks from string-array
 * resources, and saves it, handling one request at a time on its worker thread. Each step writes a
 * CacheError status to a volatile field and to private SharedPreferences, so the static helpers
 * can answer from any Context. Broadcasts report outcomes with the file name, the playlist id or
 * the status attached. The playlist is kept in a static field replaced by LOAD and EXPAND and read
 * by EXPAND and SAVE, so those need an earlier LOAD or setCurrentPlaylist. CANCEL is handled in
 * onStartCommand, which flags the service and marks the current store and expander cancelled.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio163750_PlaylistManager extends IntentService
{

    //
    // CONSTANTS
    //
    private static final String PREFS_NAME = "com.SoltaNix.Passaros.Coleiro.femea.Audio163750.PlaylistManager";
    /**
     * setStatus writes the CacheError constant's name under this key, and readStatus reads it
     * back.
     */
    private static final String PREFS_KEY_STATUS = "STATUS";
    /**
     * onHandleIntent does nothing for an action other than these four.
     */
    private static final String ACTION_LOAD = "com.SoltaNix.Passaros.Coleiro.femea.Audio163750.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.SoltaNix.Passaros.Coleiro.femea.Audio163750.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.SoltaNix.Passaros.Coleiro.femea.Audio163750.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.SoltaNix.Passaros.Coleiro.femea.Audio163750.PlaylistManager.action.CANCEL";

    /**
     * FILENAME appears both in LOAD, EXPAND and SAVE requests and in outgoing broadcasts; the
     * other extras flow in one direction only.
     */
    private static final String EXTRA_FILENAME = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * These four resource-id extras name parallel string arrays read during EXPAND; absent ones
     * are read as 0.
     */
    private static final String EXTRA_FILES_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * When true, the expanded playlist is saved under FILENAME straight after the EXPANDED
     * broadcast.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * All broadcasts use CATEGORY_DEFAULT and are distinguished only by these action names.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163750.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163750.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163750.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163750.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_ERROR = "com.SoltaNix.Passaros.Coleiro.femea.Audio163750.PlaylistManager.broadcast.ERROR";

    //
    // MEMBER VARIABLES
    //
    private static Playlist currentPlaylist;
    /**
     * Last status passed to setStatus. volatile because the worker thread writes it while
     * onDestroy reads it on the main thread.
     */
    private volatile CacheError status = CacheError.UNKNOWN;
    /**
     * The task of the current request, kept so onStartCommand and onDestroy can cancel it from the
     * main thread.
     */
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;
    /**
     * Raised by CANCEL and never cleared in this class, so later LOAD or EXPAND requests in the
     * same instance report cancellation.
     */
    private volatile boolean cancelled;


    //
    // CONSTRUCTORS
    //
    public Audio163750_PlaylistManager()
    {
        // The name is given to IntentService's worker thread; the public no-argument constructor
        // is what Android uses to instantiate the service.
        super("Audio163750_PlaylistManager");
    }


    //
    // HELPERS
    //
    @SuppressWarnings("unused")
    static boolean isLoadingOrExpanding(ContextWrapper cw)
    {
        // Uses the persisted status, so it works from any ContextWrapper even when no service
        // instance exists, and may return a status left from an earlier run.
        CacheError status = readStatus(cw);
        return CacheError.LOADING == status || CacheError.EXPANDING == status;
    }

    @SuppressWarnings("WeakerAccess, unused")
    static boolean isSavingOrExpanding(ContextWrapper cw)
    {
        // SAVING holds only during a save; setStatus then replaces it with SAVED or ERROR_SAVING.
        CacheError status = readStatus(cw);
        return CacheError.SAVING == status || CacheError.EXPANDING == status;
    }

    @SuppressWarnings("WeakerAccess, unused")
    static boolean isExpanding(ContextWrapper cw)
    {
        CacheError status = readStatus(cw);
        return CacheError.EXPANDING == status;
    }

    @SuppressWarnings("WeakerAccess, unused")
    static CacheError readStatus(ContextWrapper cw)
    {
        // With no stored key the result stays UNKNOWN.
        CacheError status = CacheError.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(null != prefs && prefs.contains(PREFS_KEY_STATUS))
        {
            String statusName = prefs.getString(PREFS_KEY_STATUS, CacheError.UNKNOWN.name());
            // valueOf throws if the stored name is not a CacheError constant.
            status = CacheError.valueOf(statusName);
        }
        return status;
    }

    /**
     * Static, so the playlist survives service instances; null until a successful LOAD or a call
     * to setCurrentPlaylist.
     */
    @SuppressWarnings("WeakerAccess, unused")
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Supplies the playlist that EXPAND and SAVE use, without a LOAD.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * The field is set first, then the name is written with commit, which is synchronous.
     * readStatus calls made after this returns, including those in receivers of the next
     * broadcast, see the new value.
     */
    private void setStatus(CacheError status)
    {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(null != prefs)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(null != editor)
            {
                editor.putString(PREFS_KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Null playlist, or null or empty name, gives ERROR_SAVING. Otherwise it records SAVING,
     * writes through a new PlaylistStore and broadcasts SAVED or an ERROR_SAVING error. Only
     * IOException is caught.
     */
    @SuppressWarnings("WeakerAccess")
    private void savePlaylist(final Playlist playlist, final String name)
    {
        if(null == playlist || null == name || "".equals(name))
        {
            setStatus(CacheError.ERROR_SAVING);
            broadcastError(name, null);
        }
        else
        {
            setStatus(CacheError.SAVING);
            // Storing the new store in the field exposes it to onStartCommand; onDestroy skips it
            // while status is SAVING.
            storage = new PlaylistStore(playlist);
            if(null != storage)
            {
                try
                {
                    storage.save(this, name);
                    // Recorded before broadcasting so receivers reading the status see SAVED.
                    setStatus(CacheError.SAVED);
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_SAVED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(EXTRA_FILENAME, name);
                    sendBroadcast(i);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(CacheError.ERROR_SAVING);
                    broadcastError(name, null);
                }
            }
        }
    }

    /**
     * Returns the playlist with FRESH when it is within maxAge. Otherwise it returns null after
     * recording STALE (too old), NOT_FOUND (missing file) or ERROR_LOADING (other IOException). A
     * store that ends cancelled or failed without throwing sets nothing, leaving LOADING in place.
     */
    @SuppressWarnings("WeakerAccess")
    private Playlist loadFromStorage(final String name, final long maxAge)
    {
        Playlist p = null;
        storage = new PlaylistStore();
        if(null != storage)
        {
            try
            {
                // Taking the time before loading keeps read time out of the computed age.
                long now = System.currentTimeMillis();
                storage.load(this, name);
                if(!storage.isCancelled() && !storage.hasFailed())
                {
                    // A non-positive maximum age accepts any stored playlist
                    long age = now-storage.timestamp;
                    // Example: maxAge 86400000 and a timestamp 7200000 ms old give age 7200000, so
                    // FRESH. An age of 90000000, or a negative age from a timestamp later than
                    // now, gives STALE.
                    if(maxAge<=0 || (age>=0 && age<=maxAge))
                    {
                        p = storage.getPlaylist(this);
                        setStatus(CacheError.FRESH);
                    }
                    else
                    {
                        setStatus(CacheError.STALE);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                setStatus(CacheError.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(CacheError.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Includes the current status name so receivers can tell which failure happened; file name and
     * id are added only when non-null.
     */
    @SuppressWarnings("WeakerAccess")
    private void broadcastError(String fileName, String playlistId)
    {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if(fileName != null) { i.putExtra(EXTRA_FILENAME, fileName); }
        if(playlistId != null) { i.putExtra(EXTRA_PLAYLIST_ID, playlistId); }
        sendBroadcast(i);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // While status is SAVING the store is not marked cancelled, so a write in progress is left
        // alone. Other pending or running stores, and any pending or running expander, are
        // cancelled.
        if(status!= CacheError.SAVING && null != storage && (storage.isPending() || storage.isRunning()))
        {
            storage.state = TaskState.CANCELLED;
        }
        if(null != expander && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // IntentService invokes this on its worker thread for each queued intent in turn.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is recorded before validating the name, so a rejected request briefly
                // shows LOADING before ERROR_LOADING.
                setStatus(CacheError.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (null == fileName || "".equals(fileName))
                {
                    setStatus(CacheError.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
                else
                {
                    Playlist p = loadFromStorage(fileName, maxAge);
                    // Any cancel signal discards the result as CANCELLED_LOADING, even when a
                    // playlist was loaded. The signal may be the service flag, this load's store,
                    // or an expander left over from an earlier EXPAND in this instance.
                    if(!cancelled && (storage==null || !storage.isCancelled()) &&
                    (expander==null || !expander.isCancelled()))
                    {
                        // The NOT_LOADED broadcast carries the status left by loadFromStorage, so
                        // receivers can tell STALE from NOT_FOUND or ERROR_LOADING.
                        if(null == p)
                        {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_STATUS, status.name());
                            i.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(i);
                        }
                        else
                        {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting so a receiver calling
                            // getCurrentPlaylist sees the loaded playlist.
                            currentPlaylist = p;
                            i.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(i);
                        }
                    }
                    else
                    {
                        setStatus(CacheError.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(CacheError.EXPANDING);
                // Works on the shared playlist; with none set the request fails and the error
                // broadcast has no file name or id.
                Playlist p = currentPlaylist;
                if (null == p)
                {
                    setStatus(CacheError.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else
                {
                    // Captured before p is replaced so error broadcasts after building can still
                    // name the playlist.
                    final String id = p.getId();
                    // An absent extra reads as 0, which names no resource, so the getStringArray
                    // calls below would throw Resources.NotFoundException.
                    final int fresId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int tresId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int dresId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int tpresId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty name disables saving, while a null name passes this test. With the
                    // flag set, savePlaylist then gets null and reports ERROR_SAVING.
                    final boolean save = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received before building is reported here, and the method returns
                    // with currentPlaylist unchanged.
                    if(cancelled)
                    {
                        setStatus(CacheError.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        p = null;
                        return;
                    }
                    else
                    {
                        if(null != p)
                        {
                            Resources resources = getResources();
                            if (null != resources)
                            {
                                // The expander is seeded with the original id and title and copies
                                // description, creation time, existing tracks and type. The four
                                // arrays go to addTracks, and build gives the new playlist.
                                expander = new PlaylistExpander(p.getId(), p.getTitle());
                                if (null != expander)
                                {
                                    // Arrays are passed in the order files, titles, descriptions,
                                    // track types.
                                    String[] files = resources.getStringArray(fresId);
                                    String[] titles = resources.getStringArray(tresId);
                                    String[] descriptions = resources.getStringArray(dresId);
                                    String[] trackTypes = resources.getStringArray(tpresId);
                                    p = expander.withDescription(p.getDescription())
                                            .withCreationTime(p.getCreationTime())
                                            .withTracks(p.getTracks())
                                            .withType(p.getType())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                                else
                                {
                                    p = null;
                                }
                            }
                            else
                            {
                                p = null;
                            }
                        }
                    }

                    // Checked after building, so a cancel that arrives during build discards the
                    // result; the earlier cancelled check has already returned for a cancel
                    // received before building.
                    if(null != expander && expander.isCancelled())
                    {
                        setStatus(CacheError.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    }
                    else
                    {
                        // p is null when resources or the expander were unavailable, or when build
                        // returned null.
                        if (null == p)
                        {
                            setStatus(CacheError.ERROR_EXPANDING);
                            broadcastError(null, id);
                        }
                        else
                        {
                            // EXPANDED is recorded before the broadcast; an optional save
                            // afterwards moves status through SAVING to SAVED or ERROR_SAVING.
                            setStatus(CacheError.EXPANDED);
                            if(null != p)
                            {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replacing the static playlist first lets receivers and a later
                                // SAVE use the expanded version.
                                currentPlaylist = p;
                                i.putExtra(EXTRA_PLAYLIST_ID, p.getId());
                                sendBroadcast(i);
                            }
                            if (save)
                            {
                                savePlaylist(p, fileName);
                            }
                        }
                    }
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // SAVING is set here and again in savePlaylist; a null current playlist or a
                // missing name changes it to ERROR_SAVING.
                setStatus(CacheError.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fileName);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for every start request before IntentService queues the intent, so
     * CANCEL acts even while another intent is running. super still queues the CANCEL intent
     * itself.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(null != intent)
        {
            if(ACTION_CANCEL.equals(intent.getAction()))
            {
                cancelled = true;
                if(null != storage)
                {
                    // Setting the state directly marks the store cancelled; loadFromStorage and
                    // the LOAD branch check isCancelled afterwards.
                    storage.state = TaskState.CANCELLED;
                }
                if(null != expander)
                {
                    expander.cancel();
                }
                // stopSelf with no start id stops the service whatever else is pending, and
                // onDestroy then cancels any task still pending or running.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
