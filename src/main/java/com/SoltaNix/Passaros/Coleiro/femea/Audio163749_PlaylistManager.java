/*
 * Runs as an IntentService that loads a stored playlist, expands it with tracks from string-array
 * resources, and saves it, handling one request at a time on a worker thread. Each step records a
 * CacheError status in a volatile field and in private SharedPreferences, so the static helpers
 * can report progress from any Context. Outcomes of LOAD, EXPAND and SAVE are announced by
 * broadcasts carrying the file name, the playlist id or the status. The working playlist lives in
 * a static field: LOAD and EXPAND replace it, while EXPAND and SAVE read it, so those two need a
 * prior LOAD or setCurrentPlaylist. A CANCEL intent takes effect in onStartCommand, before
 * queuing, by flagging the service and its current store and expander.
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

public class Audio163749_PlaylistManager extends IntentService
{

    //
    // CONSTANTS
    //
    private static final String PREFS_NAME = "com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager";
    /**
     * Key under which setStatus stores the name of the CacheError constant and readStatus reads it
     * back.
     */
    private static final String PREFS_KEY_STATUS = "STATUS";
    /**
     * onHandleIntent ignores a request whose action matches none of these four.
     */
    private static final String ACTION_LOAD = "com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.action.CANCEL";

    /**
     * FILENAME is read from incoming LOAD, EXPAND and SAVE intents and is also attached to
     * outgoing broadcasts; the other extras below are either read from requests or written to
     * broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * The four *_RES_ID extras name parallel string-array resources used by EXPAND; a missing one
     * is read as 0.
     */
    private static final String EXTRA_FILES_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * When true, EXPAND saves the expanded playlist under FILENAME right after broadcasting it.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Every broadcast is sent with CATEGORY_DEFAULT and is told apart only by these action names.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_ERROR = "com.SoltaNix.Passaros.Coleiro.femea.Audio163749.PlaylistManager.broadcast.ERROR";

    //
    // MEMBER VARIABLES
    //
    private static Playlist currentPlaylist;
    /**
     * Holds the last value passed to setStatus. volatile because onDestroy reads it on the main
     * thread while onHandleIntent writes it on the worker thread.
     */
    private volatile CacheError status = CacheError.UNKNOWN;
    /**
     * storage and expander point at the task of the request in progress, so onStartCommand and
     * onDestroy can mark it cancelled from the main thread.
     */
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and not cleared anywhere in this class, so any later LOAD or EXPAND
     * handled by the same service instance reports cancellation.
     */
    private volatile boolean cancelled;


    //
    // CONSTRUCTORS
    //
    public Audio163749_PlaylistManager()
    {
        // IntentService uses this name for its worker thread; Android needs the public no-argument
        // constructor to create the service.
        super("Audio163749_PlaylistManager");
    }


    //
    // HELPERS
    //
    @SuppressWarnings("unused")
    static boolean isLoadingOrExpanding(ContextWrapper cw)
    {
        // Reads the persisted value rather than the field, so it answers from any ContextWrapper
        // whether or not the service is running, and it may report a status left by an earlier
        // run.
        CacheError status = readStatus(cw);
        return CacheError.LOADING == status || CacheError.EXPANDING == status;
    }

    @SuppressWarnings("WeakerAccess, unused")
    static boolean isSavingOrExpanding(ContextWrapper cw)
    {
        // SAVING lasts only while a save is in progress; afterwards setStatus replaces it with
        // SAVED or ERROR_SAVING.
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
        // A missing key yields UNKNOWN. A stored name that matches no CacheError constant
        // makes valueOf throw IllegalArgumentException.
        CacheError status = CacheError.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(null != prefs && prefs.contains(PREFS_KEY_STATUS))
        {
            String statusName = prefs.getString(PREFS_KEY_STATUS, CacheError.UNKNOWN.name());
            status = CacheError.valueOf(statusName);
        }
        return status;
    }

    /**
     * The playlist is static, so it outlives any single service instance; it is null until a LOAD
     * succeeds or setCurrentPlaylist is called.
     */
    @SuppressWarnings("WeakerAccess, unused")
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Lets a caller supply the playlist that EXPAND and SAVE work on without going through LOAD.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Updates the field first, then writes the name with commit, which writes synchronously. A
     * readStatus call made after this returns, including one from a receiver of the following
     * broadcast, therefore sees the new value.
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
     * A null playlist, or a null or empty name, gives ERROR_SAVING. Otherwise it records SAVING,
     * writes through a new PlaylistStore and reports SAVED or ERROR_SAVING by broadcast. Only
     * IOException is caught here.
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
            // Assigning the field lets onStartCommand reach this store, while onDestroy leaves it
            // alone as long as status is SAVING.
            storage = new PlaylistStore(playlist);
            if(null != storage)
            {
                try
                {
                    storage.save(this, name);
                    // SAVED is recorded before the broadcast so a receiver that calls readStatus
                    // sees the finished state.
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
     * Returns the playlist and records FRESH only when it is young enough. Otherwise it returns
     * null after recording STALE (too old), NOT_FOUND (no file) or ERROR_LOADING (other
     * IOException). If the store ends cancelled or failed without throwing, no status is set here,
     * so the caller's LOADING remains.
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
                // The time is taken before loading, so the time spent reading does not add to the
                // computed age.
                long now = System.currentTimeMillis();
                storage.load(this, name);
                if(!storage.isCancelled() && !storage.hasFailed())
                {
                    // A non-positive maximum age accepts any stored playlist
                    long age = now-storage.timestamp;
                    // With maxAge 86400000 and a timestamp 3600000 ms before now, age is 3600000
                    // and the playlist is FRESH. A timestamp 90000000 ms back, or one later than
                    // now (negative age), gives STALE.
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
     * Sends the current status name so receivers can tell which failure occurred; the file name
     * and id are attached only when they are non-null.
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
        // A store used for saving is not marked cancelled while status is SAVING, so a write in
        // progress is not flagged. Any other pending or running store or expander is cancelled.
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
        // IntentService calls this on its worker thread for each queued intent, one at a time in
        // arrival order.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is recorded before the name is checked, so even a rejected request
                // passes through it before ERROR_LOADING.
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
                    // Cancellation from any source turns the outcome into CANCELLED_LOADING and
                    // discards a loaded playlist. The source can be the service flag, this load's
                    // store, or an expander left from an earlier EXPAND in this instance.
                    if(!cancelled && (storage==null || !storage.isCancelled()) &&
                    (expander==null || !expander.isCancelled()))
                    {
                        // NOT_LOADED carries the status set by loadFromStorage, such as STALE or
                        // NOT_FOUND, so receivers learn why nothing was loaded.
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
                            // The static playlist is replaced before the broadcast goes out, so a
                            // receiver calling getCurrentPlaylist gets the new one.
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
                // Expansion starts from the shared playlist; without one the request fails with
                // neither file name nor id in the error broadcast.
                Playlist p = currentPlaylist;
                if (null == p)
                {
                    setStatus(CacheError.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else
                {
                    // The id is kept before p is replaced, so the later error broadcasts can still
                    // name the playlist.
                    final String id = p.getId();
                    // A missing resource-id extra reads as 0, which names no resource, so
                    // getStringArray below would throw Resources.NotFoundException.
                    final int fresId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int tresId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int dresId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int tpresId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty name turns saving off, but a null name passes this test. With the
                    // flag set, savePlaylist then receives null and reports ERROR_SAVING.
                    final boolean save = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before building is reported here, and the method
                    // returns without touching currentPlaylist.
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
                                // The expander starts from the original id and title and copies
                                // description, creation time, existing tracks and type. It then
                                // passes the four arrays to addTracks, and build yields the
                                // replacement playlist.
                                expander = new PlaylistExpander(p.getId(), p.getTitle());
                                if (null != expander)
                                {
                                    // The four arrays are passed in a fixed order: files, titles,
                                    // descriptions, track types.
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

                    // This is checked after building, so a cancel during build discards the
                    // result. A cancel caught at the earlier check has already been reported there.
                    if(null != expander && expander.isCancelled())
                    {
                        setStatus(CacheError.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    }
                    else
                    {
                        // p is null here when resources or the expander were missing, or when
                        // build returned null.
                        if (null == p)
                        {
                            setStatus(CacheError.ERROR_EXPANDING);
                            broadcastError(null, id);
                        }
                        else
                        {
                            // EXPANDED is recorded before the broadcast and before any save, which
                            // then moves status on to SAVING and finally SAVED or ERROR_SAVING.
                            setStatus(CacheError.EXPANDED);
                            if(null != p)
                            {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced before the broadcast, so receivers
                                // and a following SAVE work on the expanded playlist.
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
                // SAVING is set here and again inside savePlaylist; a null current playlist or a
                // missing name turns it into ERROR_SAVING.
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
     * Runs on the main thread for each start request before IntentService queues it, so a CANCEL
     * acts at once even while another intent is being handled. super is still called, so the
     * CANCEL intent is queued like any other.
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
                    // Setting the state directly is how the store is marked cancelled; the
                    // isCancelled checks in loadFromStorage and in LOAD observe it.
                    storage.state = TaskState.CANCELLED;
                }
                if(null != expander)
                {
                    expander.cancel();
                }
                // stopSelf without a start id stops the service regardless of other pending
                // starts. onDestroy then cancels whatever task is still pending or running.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
