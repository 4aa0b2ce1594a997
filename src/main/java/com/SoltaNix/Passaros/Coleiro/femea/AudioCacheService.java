/*
 * Holds the app's audio download cache in an Android service that can be both bound and started,
 * forwarding every AudioCacheStore call to the inner store with neutral defaults once it is
 * released. Disk persistence is delegated: saveCache and loadCache start AudioCacheSaver and
 * AudioCacheLoader, and the three receivers registered in onCreate feed their results, and
 * FileDownloader's, back into the package-private fields here. The loading/loadingFileName and
 * saving/savingFileName pairs track the load and the save in flight, and pendingLoadFileName holds
 * a load back until a save ends, which is how requestCache switches caches. Commands arrive as
 * onStartCommand actions, downloads are handed to FileDownloader, and outcomes are broadcast again
 * with the AudioCache actions and extras declared below.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore
{
    /**
     * Replaced whole by the loader receiver on a successful load and set to null in onDestroy,
     * which is why every delegating method checks it.
     */
    AudioCacheStore cache;
    /**
     * Name of the file the current cache came from; it stays empty until a load succeeds, and
     * requestCache treats empty as a fresh start.
     */
    String cacheFileName = "";
    /**
     * A file requested while another cache was current; it is loaded once the save of the old
     * cache ends.
     */
    String pendingLoadFileName = "";
    boolean loading;
    boolean saving;
    /**
     * Null until onCreate sets it to an empty string when it registers the loader receiver.
     */
    String loadingFileName;
    String savingFileName;
    CacheListener listener;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

    /**
     * Gives the service a usable map before onCreate runs; onCreate replaces it only if it is null
     * or the shared EMPTY map.
     */
    public AudioCacheService()
    {
        cache = new AudioCacheMap();
    }

    /**
     * Hands the cache to AudioCacheSaver as a Parcelable extra and records the save as in flight;
     * the result comes back through AudioCacheSaverReceiver. A repeat request for the file already
     * being saved is ignored, but a save under another name overwrites savingFileName, so only the
     * result for the latest name is then acted on.
     */
    private void saveCache(String filename)
    {
        if (filename == null || filename.length() <= 0 || cache == null)
            return;

        if (filename.equals(savingFileName))
            return;

        Intent service = new Intent(this, AudioCacheSaver.class);
        service.putExtra(EXTRA_CACHE, (AudioCacheMap)cache);
        service.putExtra(EXTRA_FILENAME, filename);
        saving = true;
        savingFileName = filename;
        startService(service);
    }

    /**
     * Asks AudioCacheLoader to read the file and records it as the load in flight; the new map
     * arrives through AudioCacheLoaderReceiver, which swaps it in only if the name still matches
     * loadingFileName. The saver receiver also calls this to run a pending load.
     */
    final void loadCache(String filename)
    {
        if (filename == null || filename.length() <= 0 || cache == null)
            return;

        if (filename.equals(loadingFileName))
            return;

        Intent service = new Intent(this, AudioCacheLoader.class);

        service.putExtra(EXTRA_FILENAME, filename);
        loading = true;
        loadingFileName = filename;
        startService(service);

        // A load now under way meets a matching pending request, so it is not started a second
        // time after the next save.
        if (filename.equals(this.pendingLoadFileName))
            pendingLoadFileName = "";
    }

    /**
     * Example: with cacheFileName "a.dat", requestCache("b.dat") queues "b.dat" and saves "a.dat",
     * and the saver receiver then loads "b.dat"; with cacheFileName empty, "b.dat" is loaded at
     * once with no save.
     */
    public final void requestCache(String filename)
    {
        if (filename == null || filename.length() <= 0) // If it doesn't make sense, then do nothing
            return;
        if (cacheFileName == null || cacheFileName.length() == 0) // If it's a fresh service start, then feck saving
            loadCache(filename);
        else if (!filename.equals(cacheFileName)) // If the request is for a different cache filename, then save the old one and leave a note to load the new one
        {
            pendingLoadFileName = filename;
            saveCache(cacheFileName);
        }
        else // If the requested filename is the one we're already aware of, skip the validation process and do nothing
            pendingLoadFileName = "";
    }

    @Override
    public final CacheItem getItem(String URI)
    {
        // Each read here returns a neutral value (an empty item, NONE, an empty string or false)
        // once onDestroy has released the cache, instead of throwing.
        return cache != null ? cache.getItem(URI) : CacheItem.empty();
    }

    @Override
    public final void setListener(CacheListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final CacheState getStatus(String URI)
    {
        return cache != null ? cache.getStatus(URI) : CacheState.NONE;
    }

    @Override
    public final String getPath(String URI)
    {
        return cache != null ? cache.getPath(URI) : "";
    }

    @Override
    public final String getName(String URI)
    {
        return cache != null ? cache.getName(URI) : "";
    }

    @Override
    public final String getTempPath(String URI)
    {
        return cache != null ? cache.getTempPath(URI) : "";
    }

    @Override
    public final boolean isDownloaded(String URI)
    {
        return cache != null ? cache.isDownloaded(URI) : false;
    }

    @Override
    public final boolean hasItem(String URI)
    {
        return cache != null ? cache.hasItem(URI) : false;
    }

    private final Handler handler = new Handler();

    /**
     * From TIRAMISU on, registerReceiver accepts an export flag, and RECEIVER_NOT_EXPORTED limits
     * these receivers to broadcasts from inside the app; older versions take no flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new ServiceBinder that wraps this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate()
    {
        // Registers each of the three receivers once, guarded by null checks, and resets the
        // matching in-flight markers so no stale load or save blocks the first request.
        if (cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        // Links the map's item changes to this service through a ServiceCacheListener.
        cache.setListener(new ServiceCacheListener(this));
        if (downloaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.SoltaNix.Passaros.Coleiro.femea.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.FileDownloader.broadcast.ERROR");
            // An intent matches a filter only if all its categories are listed, so senders that
            // add CATEGORY_DEFAULT still match these filters.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, filter);
        }
        if (saverReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.SoltaNix.Passaros.Coleiro.femea.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null)
            {
                registerAppReceiver(saverReceiver, filter);
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.SoltaNix.Passaros.Coleiro.femea.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.SoltaNix.Passaros.Coleiro.femea.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null)
            {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // The receivers are unregistered before the final save, so the saver's result for that
        // save is not handled by this instance.
        if (this.downloaderReceiver != null)
        {
            this.unregisterReceiver(this.downloaderReceiver);
            downloaderReceiver = null;
        }
        if (this.saverReceiver != null)
        {
            this.unregisterReceiver(this.saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (this.loaderReceiver != null)
        {
            this.unregisterReceiver(this.loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // savingFileName was cleared above, so saveCache's duplicate check cannot skip this last
        // save, and the save must run before cache is nulled because saveCache does nothing when
        // cache is null.
        saveCache(cacheFileName);
        if (cache != null)
        {
            cache.setListener(null);
        }
        // Once the listener is detached and the cache dropped, the delegating methods fall back to
        // their defaults.
        cache = null;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true makes Android call onRebind when clients bind again later.
        return true;
    }

    /**
     * Actions this service broadcasts to the rest of the app; every sender below adds
     * CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_DOWNLOADED_ACTION = "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.broadcast.DOWNLOADED";
    public static final String BROADCAST_DOWNLOADING_ACTION = "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.broadcast.DOWNLOADING";
    public static final String BROADCAST_ALREADY_IN_CACHE_ACTION = "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.broadcast.ALREADY_IN_CACHE";
    public static final String BROADCAST_SAVED_ACTION = "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.broadcast.SAVED";
    public static final String BROADCAST_LOADED_ACTION = "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.broadcast.LOADED";
    public static final String BROADCAST_CANCELLED_ACTION = "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR_ACTION = "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.broadcast.ERROR";
    public static final String BROADCAST_DELETED_ACTION = "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.broadcast.DELETED";
    public static final String BROADCAST_STATUS_CHANGE_ACTION = "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.broadcast.STATUS_CHANGE";

    /**
     * The message travels under the FILE extra, unlike broadcastErrorMessage, which uses
     * ERROR_MESSAGE, so a receiver of this variant finds the text in FILE.
     */
    void broadcastErrorText(String errorMessage)
    {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR_ACTION);

        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILE, errorMessage);

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }

    void broadcastErrorMessage(String fileName, String errorMessage)
    {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR_ACTION);

        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        localIntent.putExtra(EXTRA_FILE, fileName);

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }

    /**
     * FILE is sent as an empty string rather than left out, so receivers read "" instead of null.
     */
    void broadcastError()
    {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR_ACTION);

        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILE, "");

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }

    void broadcastDownloading(String FROM_URI, String TO_PATH)
    {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_DOWNLOADING_ACTION);

        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FROM_URI, FROM_URI);
        localIntent.putExtra(EXTRA_TO_PATH, TO_PATH);

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }

    void broadcastDownloaded(String FROM_URI, String TO_PATH, boolean autoplay)
    {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_DOWNLOADED_ACTION);

        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FROM_URI, FROM_URI);
        localIntent.putExtra(EXTRA_TO_PATH, TO_PATH);
        // The flag is passed on as received from the downloader's DOWNLOADED broadcast.
        localIntent.putExtra(EXTRA_AUTOPLAY, autoplay);

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }

    void broadcastDeleted(String FROM_URI, String TO_PATH)
    {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_DELETED_ACTION);

        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FROM_URI, FROM_URI);
        localIntent.putExtra(EXTRA_TO_PATH, TO_PATH);

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }

    void broadcastSaved(String filename)
    {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_SAVED_ACTION);

        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }

    void broadcastLoaded(String filename)
    {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_LOADED_ACTION);

        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }

    void broadcastCancelled(String filename)
    {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_CANCELLED_ACTION);

        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }

    void broadcastStatusChange(String filename, CacheState status)
    {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_STATUS_CHANGE_ACTION);

        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state is sent by its enum name, for example DOWNLOADED, so a receiver can turn it
        // back into a CacheState with valueOf.
        localIntent.putExtra(EXTRA_STATUS, status.name());
        localIntent.putExtra(EXTRA_FILE, filename);

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }

    @Override
    public final void setProgress(String URI, int value)
    {
        // Each write here is silently skipped once the cache has been released.
        if (cache != null)
            cache.setProgress(URI, value);
    }

    @Override
    public final String getCachePath()
    {
        return cache != null ? cache.getCachePath() : "";
    }

    @Override
    public final void setItem(String URI, int length, CacheState status)
    {
        if (cache != null)
            cache.setItem(URI, length, status);
    }

    @Override
    public final void setStatus(String URI, CacheState status)
    {
        if (cache != null)
            cache.setStatus(URI, status);
    }

    @Override
    public final void setPath(String URI, String newPath)
    {
        if (cache != null)
            cache.setPath(URI, newPath);
    }

    @Override
    public final void setDirty(String URI, boolean dirty)
    {
        if (cache != null)
            cache.setDirty(URI, dirty);
    }

    /**
     * An item that is QUEUED or DOWNLOADING is cancelled.
     */
    public final void cancelDownload(String URI)
    {
        if (cache == null || URI == null || URI.length() <= 0)
            return;

        // The state is not changed here; it becomes CANCELLED only when FileDownloader's CANCELLED
        // broadcast reaches FileDownloaderReceiver.
        CacheState status = cache.getStatus(URI);
        if (status == CacheState.QUEUED || status == CacheState.DOWNLOADING)
        {
            Intent cancelIntent = new Intent("com.SoltaNix.Passaros.Coleiro.femea.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            cancelIntent.putExtra(EXTRA_FROM_URI, URI);
            startService(cancelIntent);
        }
    }

    /**
     * Extra keys shared with the loader, saver and downloader; the receivers look them up by these
     * same literal strings.
     */
    public static final String EXTRA_FROM_URI =
            "com.SoltaNix.Passaros.Coleiro.femea.extra.FROM_URI";
    public static final String EXTRA_TO_PATH =
            "com.SoltaNix.Passaros.Coleiro.femea.extra.TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER =
            "com.SoltaNix.Passaros.Coleiro.femea.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES =
            "com.SoltaNix.Passaros.Coleiro.femea.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_OVERWRITE =
            "com.SoltaNix.Passaros.Coleiro.femea.extra.OVERWRITE";
    public static final String EXTRA_FILE =
            "com.SoltaNix.Passaros.Coleiro.femea.extra.FILE";
    public static final String EXTRA_ERROR_MESSAGE =
            "com.SoltaNix.Passaros.Coleiro.femea.extra.ERROR_MESSAGE";
    public static final String EXTRA_AUTOPLAY =
            "com.SoltaNix.Passaros.Coleiro.femea.extra.AUTOPLAY";
    public static final String EXTRA_FILENAME =
            "com.SoltaNix.Passaros.Coleiro.femea.extra.FILENAME";
    public static final String EXTRA_CACHE =
            "com.SoltaNix.Passaros.Coleiro.femea.extra.AUDIO_CACHE";
    public static final String EXTRA_STATUS =
            "com.SoltaNix.Passaros.Coleiro.femea.extra.STATUS";

    /**
     * Actions accepted by onStartCommand.
     */
    public static final String ACTION_START =
            "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.START";
    public static final String ACTION_SAVE_CACHE =
            "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.SAVE_CACHE";
    public static final String ACTION_LOAD_CACHE =
            "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.LOAD_CACHE";
    public static final String ACTION_DOWNLOAD =
            "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DOWNLOAD";
    public static final String ACTION_SET_ITEM =
            "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.SET_ITEM";
    public static final String ACTION_DELETE =
            "com.SoltaNix.Passaros.Coleiro.femea.AudioCache.action.DELETE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();
        // START and SET_ITEM do nothing more; starting the service already runs onCreate.
        if (action.equals(ACTION_START))
        {
        }
        else if (action.equals(ACTION_SAVE_CACHE))
        {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing or empty name falls back to the default cache file, so SAVE_CACHE and
            // LOAD_CACHE without the extra both use the same file.
            if (filename == null || filename.length() == 0)
                filename = "com.SoltaNix.Passaros.Coleiro.femea_cache.dat";
            saveCache(filename);
        }
        else if (action.equals(ACTION_LOAD_CACHE))
        {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if (filename == null || filename.length() == 0)
                filename = "com.SoltaNix.Passaros.Coleiro.femea_cache.dat";
            loadCache(filename);
        }
        else if (action.equals(ACTION_SET_ITEM))
        {
        }
        else if (action.equals(ACTION_DOWNLOAD))
        {
            downloadAudio(
                    intent.getStringExtra(EXTRA_FROM_URI),
                    intent.getBooleanExtra(EXTRA_OVERWRITE, false),
                    intent.getBooleanExtra(EXTRA_AUTOPLAY, false)
            );
        }
        else if (action.equals(ACTION_DELETE))
        {
            deleteAudio(
                    intent.getStringExtra(EXTRA_FROM_URI)
            );
        }

        // START_NOT_STICKY means Android does not restart the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    public final boolean deleteAudio(String FROM_URI)
    {
        // Returns false when no cache, no URI, no connection, or an item not marked downloaded
        // rules the request out; otherwise it returns true, even though the deletion itself runs
        // later in FileCheckTask.
        boolean state = true;

        // If it's not in the cache, we can't delete it
        if (cache != null && FROM_URI != null && FROM_URI.length() > 0 && Connectivity.isConnected() && cache.isDownloaded(FROM_URI))
        {
            String filePath = cache.getPath(FROM_URI);
            // An empty stored path is treated as nothing to do, and the method still returns true.
            if (filePath != null && filePath.length() > 0)
            {
                if (new File(filePath).exists())
                {
                    // The path goes to FileCheckTask, and DeleteAudioCallback receives the
                    // service, URI and path to handle the result.
                    new FileCheckTask(new DeleteAudioCallback(this, FROM_URI, filePath)).execute(filePath);
                }
                else
                {
                    // If it's already gone, reset the cache item that may still be marked as having been stored
                    cache.setDirty(FROM_URI, false);
                    cache.setStatus(FROM_URI, CacheState.READY);
                }
            }
        }
        else
            state = false;

        return state;
    }

    /**
     * Returns true when the file is already present or a download was handed off, and false for
     * bad input, a released cache, or no connection.
     */
    public final boolean downloadAudio(String FROM_URI, boolean overwrite, boolean autoplay)
    {
        if (cache == null || FROM_URI == null || FROM_URI.length() <= 0)
            return false;

        // Example: with overwrite false and the item marked downloaded, a file that is present
        // gives READY plus ALREADY_IN_CACHE with no network needed; a missing file falls through
        // to a fresh download.
        if (!overwrite && cache.isDownloaded(FROM_URI))
        {
            String filePath = cache.getPath(FROM_URI);
            // If it's already there, we don't need to download it:
            if (new File(filePath).exists())
            {
                cache.setStatus(FROM_URI, CacheState.READY);

                Intent intermediate = new Intent();
                intermediate.setAction(BROADCAST_ALREADY_IN_CACHE_ACTION);
                intermediate.addCategory(Intent.CATEGORY_DEFAULT);
                intermediate.putExtra(EXTRA_FROM_URI, FROM_URI);
                intermediate.putExtra(EXTRA_TO_PATH, filePath);
                intermediate.putExtra(EXTRA_AUTOPLAY, autoplay);
                sendBroadcast(intermediate);
                return true;
            }
            // If it's already there, but missing, then we just download it anyway
        }

        // Connectivity is checked only after the cache shortcut, so cached audio is still served
        // offline.
        if (!Connectivity.isConnected())
            return false;

        // Marking the item QUEUED before the handoff lets cancelDownload act before the downloader
        // reports DOWNLOADING.
        cache.setStatus(FROM_URI, CacheState.QUEUED);
        // Creates the cache directory tree so the downloader can write into it; the mkdirs result
        // is ignored, and it is false when the directories already exist.
        new File(cache.getCachePath()).mkdirs();

        String outFileName = cache.getTempPath(FROM_URI);
        // The item's path is pointed at the temp path first, so the TO_PATH read back through
        // getPath below is that temp path.
        cache.setPath(FROM_URI, outFileName);

        Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);

        intent.putExtra(EXTRA_FROM_URI, FROM_URI);
        intent.putExtra(EXTRA_TO_PATH, cache.getPath(FROM_URI));
        intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        // OVERWRITE is always sent to the downloader as false, whatever the caller's overwrite
        // flag.
        intent.putExtra(EXTRA_OVERWRITE, false);

        ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
        unacceptableMimeTypes.add("text/html");
        intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableMimeTypes);

        startService(intent);
        return true;
    }
}
