/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread, and
 * reports each outcome both as a broadcast and as a CacheError status. The intent's action selects
 * the job. onHandleIntent sends it to loadPlaylist, to the PlaylistExpander builder or to
 * savePlaylist, and failures go out through sendErrorBroadcast. The current playlist is a static
 * field shared by all jobs: LOAD and EXPAND replace it, and EXPAND and SAVE read it, so a load or
 * setPlaylist must come first. Status is also written to private SharedPreferences so other
 * components can poll it through the static helpers. A CANCEL intent is caught on the main thread
 * in onStartCommand, which sets flags that the worker checks after its long steps.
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

public class Audio163747_PlaylistManager extends IntentService {

    /**
     * Name of the private SharedPreferences file that holds the single STATUS entry; each manager
     * class uses its own name, so their statuses are stored apart.
     */
    private static final String PREFS_NAME = "com.SoltaNix.Passaros.Coleiro.femea.Audio163747.PlaylistManager";

    // actions this IntentService can perform
    private static final String ACTION_LOAD = "com.SoltaNix.Passaros.Coleiro.femea.Audio163747.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.SoltaNix.Passaros.Coleiro.femea.Audio163747.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.SoltaNix.Passaros.Coleiro.femea.Audio163747.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.SoltaNix.Passaros.Coleiro.femea.Audio163747.PlaylistManager.action.CANCEL";

    // broadcasts that receivers can listen for
    private static final String BROADCAST_ERROR = "com.SoltaNix.Passaros.Coleiro.femea.Audio163747.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163747.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163747.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163747.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.SoltaNix.Passaros.Coleiro.femea.Audio163747.PlaylistManager.broadcast.PLAYLIST_SAVED";

    // intent extras
    private static final String EXTRA_FILENAME = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME";
    /**
     * Long extra giving how old, in milliseconds, a stored playlist may be and still load; zero or
     * less turns the age test off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_STATUS = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Boolean extra, read by EXPAND only when the filename extra is not empty; when true, the
     * expanded playlist is then saved under that filename.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Integer extras naming string-array resources; EXPAND passes the four arrays to
     * PlaylistExpander.addTracks in this order: files, titles, descriptions, track types.
     */
    private static final String EXTRA_FILES_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Static, so the playlist outlives any service instance and is visible through getPlaylist and
     * setPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
     * onHandleIntent replaces them on the worker thread.
     */
    private volatile PlaylistStore store = null;
    private volatile PlaylistExpander expander = null;
    /**
     * Last status set by this instance; sendErrorBroadcast and the NOT_LOADED broadcast copy its
     * name into EXTRA_STATUS.
     */
    private volatile CacheError status = CacheError.UNKNOWN;
    /**
     * Set by a CANCEL intent on the main thread; LOAD and EXPAND check it on the worker thread.
     */
    private volatile boolean cancelled;

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Creates the IntentService; the class name is used to name the worker thread.
     */
    public Audio163747_PlaylistManager() {
        super(Audio163747_PlaylistManager.class.getSimpleName());
    }

    /**
     * Reads the persisted status, so any component with a context can query it without binding to
     * the service; returns UNKNOWN when no status has been written yet.
     */
    static CacheError getStatus(ContextWrapper ctx) {
        CacheError status = CacheError.UNKNOWN;

        SharedPreferences prefs = ctx.getSharedPreferences(Audio163747_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusStr = prefs.getString("STATUS", CacheError.UNKNOWN.name());
            status = CacheError.valueOf(statusStr);
        }

        return status;
    }

    /**
     * True when the persisted status is LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        boolean loadingOrExpanding = false;

        CacheError status = getStatus(ctx);
        if (status == CacheError.LOADING || status == CacheError.EXPANDING)
            loadingOrExpanding = true;

        return loadingOrExpanding;
    }

    /**
     * True only for a persisted EXPANDING status.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        boolean expanding = false;

        CacheError status = getStatus(ctx);
        if (status == CacheError.EXPANDING)
            expanding = true;

        return expanding;
    }

    /**
     * True when the persisted status is SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        boolean savingOrExpanding = false;

        CacheError status = getStatus(ctx);
        if (status == CacheError.SAVING || status == CacheError.EXPANDING)
            savingOrExpanding = true;

        return savingOrExpanding;
    }

    /**
     * Lets callers install a playlist before sending EXPAND or SAVE, since both read the static
     * field.
     */
    static void setPlaylist(Playlist plist) {
        currentPlaylist = plist;
    }

    /**
     * Updates the field and persists the name with commit, which writes synchronously on the
     * worker thread, so a getStatus call made right after sees the same value.
     */
    private void setStatus(CacheError status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(Audio163747_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while a job is
     * still running on the worker instead of waiting its turn.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // Marks the current store and expander cancelled; the worker notices through
                // isCancelled checks once load or build returns.
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The CANCEL intent is still passed to super below and so is queued, but
                // onHandleIntent does nothing with it.
                stopSelf();
            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone so the file being written is not marked cancelled;
        // other store work is cancelled only if it is still pending or running.
        if (status != CacheError.SAVING) {
            if (store != null) {
                if (store.isPending() || store.isRunning()) {
                    store.state = TaskState.CANCELLED;
                }

            }
        }

        // A pending or running expansion is cancelled whatever the status.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * @param intent
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Each branch sets a starting status first, so pollers see work in progress before the
        // slow step begins.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(CacheError.LOADING);

                String filename = intent.getStringExtra(Audio163747_PlaylistManager.EXTRA_FILENAME);
                // The default is 1000*60*60*24 = 86,400,000 ms, which fits in an int before it
                // widens to long.
                final long maxAgeMilliSecs = intent.getLongExtra(Audio163747_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24); // 24 hours

                // A missing or empty filename fails at once with ERROR_LOADING; when the name is
                // null, the error broadcast has no filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(CacheError.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation outranks any result: the cancel flag, a cancelled store, or a
                    // cancelled expander left from an earlier EXPAND on this instance each turn
                    // the load into CANCELLED_LOADING, even if a playlist was read.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(CacheError.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(Audio163747_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // The static playlist is replaced only on success, so a failed
                                // load keeps the previous one for EXPAND and SAVE.
                                currentPlaylist = playlist;

                                broadcastIntent.putExtra(Audio163747_PlaylistManager.EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // With no playlist, the status sent is whatever loadPlaylist left, for
                            // example STALE for a file older than the max age or NOT_FOUND for a
                            // missing file, so receivers can tell why.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(Audio163747_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(Audio163747_PlaylistManager.EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(Audio163747_PlaylistManager.EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }

                    }

                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND builds a new playlist from the current one plus track data from
                // string-array resources named in the intent.
                setStatus(CacheError.EXPANDING);

                Playlist srcPlaylist, destPlaylist = null;

                // retrieve the previous Playlist
                srcPlaylist = currentPlaylist;

                // Resource ids default to 0 when the extras are missing, and they are read only
                // when a source playlist exists.
                String plistId = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;

                String filename = null;
                boolean saveAfterExpanding = false;

                if (srcPlaylist != null) {
                    plistId = srcPlaylist.getId();
                    filesResId = intent.getIntExtra(Audio163747_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(Audio163747_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(Audio163747_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(Audio163747_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);

                    filename = intent.getStringExtra(Audio163747_PlaylistManager.EXTRA_FILENAME);
                    // A null filename passes this test; if the flag is then true, savePlaylist
                    // rejects the null name with ERROR_SAVING.
                    if (!"".equals(filename))
                        saveAfterExpanding = intent.getBooleanExtra(Audio163747_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before expansion started ends the job here and leaves
                    // the current playlist unchanged.
                    if (cancelled) {
                        setStatus(CacheError.CANCELLED_EXPANDING);
                        sendErrorBroadcast((String)null, srcPlaylist.getId());
                        return;
                    } else {
                        if (srcPlaylist != null) {
                            final Resources res = getResources();
                            if (res != null) {
                                // A new expander is made for each EXPAND and kept in the field so
                                // onStartCommand and onDestroy can cancel it.
                                expander = new PlaylistExpander(srcPlaylist.getId(), srcPlaylist.getName());
                                if (expander != null) {
                                    // The four arrays come from the resource ids in the intent and
                                    // must line up, since addTracks receives them together.
                                    final String[] files = res.getStringArray(filesResId);
                                    final String[] titles = res.getStringArray(titlesResId);
                                    final String[] descriptions = res.getStringArray(descriptionsResId);
                                    final String[] trackTypes = res.getStringArray(trackTypesResId);

                                    final String artist = srcPlaylist.getArtist();
                                    final String artistUrl = srcPlaylist.getArtistUrl();
                                    final String album = srcPlaylist.getAlbum();
                                    final String albumUrl = srcPlaylist.getAlbumUrl();

                                    // Builder chain: the result takes the source id and name, sets
                                    // the source artist, adds artist URL, album and album URL as
                                    // metadata, then adds the tracks.
                                    destPlaylist = expander
                                        .setArtist(artist)
                                        .addMetadata(artistUrl)
                                        .addMetadata(album)
                                        .addMetadata(albumUrl)
                                        .addTracks(
                                            files,
                                            titles,
                                            descriptions,
                                            trackTypes
                                        ).build();
                                }
                            }
                        }
                    }

                    // Checked after build because a cancel from the main thread can arrive while
                    // the expander runs; a cancelled build is reported as cancelled even if it
                    // returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(CacheError.CANCELLED_EXPANDING);
                        sendErrorBroadcast((String)null, plistId);
                    } else {
                        if (destPlaylist != null) {
                            // EXPANDED and its broadcast come before any save, so receivers get
                            // the new playlist id first; a following save moves the status on to
                            // SAVING and then SAVED or ERROR_SAVING.
                            setStatus(CacheError.EXPANDED);

                            if (destPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(Audio163747_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                currentPlaylist = destPlaylist;

                                broadcastIntent.putExtra(Audio163747_PlaylistManager.EXTRA_PLAYLIST_ID, destPlaylist.getId());
                                sendBroadcast(broadcastIntent);
                            }

                            if (saveAfterExpanding) {
                                savePlaylist(destPlaylist, filename);
                            }
                        } else {
                            // A null build result without cancellation is an expansion error
                            // tagged with the source playlist id.
                            setStatus(CacheError.ERROR_EXPANDING);
                            sendErrorBroadcast((String)null, plistId);
                        }
                    }
                } else {
                    // No source playlist means nothing to expand, so the error carries neither a
                    // filename nor an id.
                    setStatus(CacheError.ERROR_EXPANDING);
                    sendErrorBroadcast((String)null, (String)null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist; setting it first means
                // onDestroy leaves the store alone from the start.
                setStatus(CacheError.SAVING);

                // Saves whatever playlist is current, which may be null; savePlaylist then reports
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }

        }
    }

    /**
     * Reads the stored playlist and sets one status: FRESH when it is young enough, STALE when too
     * old, NOT_FOUND or ERROR_LOADING on exceptions. A cancelled or failed store leaves the status
     * unchanged. Returns null in every case except FRESH.
     */
    private Playlist loadPlaylist(final String filename, long maximumPlaylistAge) {
        Playlist plist = null;

        // Putting the new store in the field lets a CANCEL from the main thread reach this load.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Taken before the load so the time spent reading does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();

                   store.load(this, filename);

                if (!store.isCancelled() && !store.hasFailed()) {
                    long storePlaylistAge = now - store.timestamp;
                    // Example: a max age of 86,400,000 and a timestamp 3,600,000 ms before now
                    // gives an age of 3,600,000, which is in range, so FRESH. A timestamp later
                    // than now gives a negative age and is STALE. A max age of zero or less
                    // accepts any age.
                    if (maximumPlaylistAge <= 0 || (storePlaylistAge >= 0 && storePlaylistAge <= maximumPlaylistAge)) {
                        plist = store.getPlaylist(this);

                        setStatus(CacheError.FRESH);

                    } else
                        setStatus(CacheError.STALE);
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException and is caught first, so a
                // missing file is reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(CacheError.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(CacheError.ERROR_LOADING);
            }

        }

        return plist;
    }

    /**
     * Writes a playlist to the named file through a new PlaylistStore and reports SAVED or
     * ERROR_SAVING, with a broadcast carrying the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist or a null or empty filename fails before any store is made.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(CacheError.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }

        setStatus(CacheError.SAVING);
        // Kept in the field while the status is SAVING, so onDestroy leaves it running but a
        // CANCEL still marks it cancelled.
        store = new PlaylistStore(playlist);
        if (store == null) {
            return;
        }

        try {
            store.save(this, filename);

            // SAVED and its broadcast follow only when save returns without an IOException.
            setStatus(CacheError.SAVED);

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Audio163747_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(Audio163747_PlaylistManager.EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);

        } catch (IOException e) {
            e.printStackTrace();

            setStatus(CacheError.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }

    }

    /**
     * Status is read from the field at send time, so callers set the failure status first; the
     * filename and id extras are added only when non-null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audio163747_PlaylistManager.BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Audio163747_PlaylistManager.EXTRA_STATUS, status.name());

        if (filename != null)
            broadcastIntent.putExtra(Audio163747_PlaylistManager.EXTRA_FILENAME, filename);

        if (playlistId != null)
            broadcastIntent.putExtra(Audio163747_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);

        sendBroadcast(broadcastIntent);
    }
}
