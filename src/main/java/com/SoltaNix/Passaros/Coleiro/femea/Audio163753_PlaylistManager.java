/*
 * Runs playlist loading, expansion and saving off the main thread, driven by Intent actions.
 * onStartCommand catches CANCEL on the calling thread, sets a volatile flag and cancels any live
 * store or expander; onHandleIntent then handles LOAD, EXPAND and SAVE one intent at a time. Each
 * stage records progress through writeStatus, which keeps the status field and a SharedPreferences
 * entry in step, so the static helpers can report it from any Context. Results go out as
 * broadcasts, and a successful load or expansion replaces the static current playlist, which
 * EXPAND and SAVE then use as input.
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

/**
 * Manages loading, saving and expansion of playlists on a background thread.  Call by sending an Intent with the
 * LOAD, EXPAND or SAVE action.  Send CANCEL to cancel any in-progress operation.
 *
 * PlaylistStore - saves and loads playlists
 * PlaylistExpander - builds an expanded playlist from resource arrays
 */
public class Audio163753_PlaylistManager extends IntentService {

	/**
	 * The worker thread writes these fields and onStartCommand reads them on the main thread, so
	 * they are volatile so that each thread sees the other's writes.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore store;
	private volatile boolean cancelled;
	private volatile CacheError status = CacheError.UNKNOWN;

	/**
	 * Static, so it is shared by every instance of the service and outlives a single run of it.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public Audio163753_PlaylistManager() {
		super("Audio163753_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action;

		if (intent != null) {


			action = intent.getAction();

			// CANCEL is acted on here because onHandleIntent would reach it only after the queued
			// work ahead of it had finished.
			if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.action.CANCEL".equals(action)) {

				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}

		}

		// The CANCEL intent is still queued by the superclass, and onHandleIntent ignores it
		// there.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		final String action;

		if (intent != null) {

			action = intent.getAction();

			if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.action.LOAD".equals(action)) {

				writeStatus(CacheError.LOADING);

				final String filename =
						intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME");
				// The default of 86400000 ms is 24 hours.
				final long maxAge =
						intent.getLongExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);

				// A missing or empty filename skips the load and reports ERROR_LOADING.
				if (filename != null && ! "".equals(filename)) {

					final Playlist result = loadPlaylist(filename, maxAge);
					// Any of the three cancel sources overrides the loaded result, even if it is
					// non-null.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {

						writeStatus(CacheError.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {

						// When the result is null, loadPlaylist has already set the status to
						// STALE, NOT_FOUND or ERROR_LOADING. If the store was cancelled or failed,
						// the status is still LOADING. That value is sent in the STATUS extra.
						if (result != null) {

							if (result != null) {

								final Intent playlistLoaded = new Intent();
								playlistLoaded.setAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.broadcast.PLAYLIST_LOADED");
								playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);

								// Set playlist as current
								setCurrentPlaylist(result);
								playlistLoaded.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME", filename);

								sendBroadcast(playlistLoaded);
							}
						}
						else {

							final Intent playlistNotLoaded = new Intent();
							playlistNotLoaded.setAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							playlistNotLoaded.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.STATUS", status.name());
							playlistNotLoaded.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME", filename);

							sendBroadcast(playlistNotLoaded);

						}
					}
				}
				else {

					writeStatus(CacheError.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.action.EXPAND".equals(action)) {

				writeStatus(CacheError.EXPANDING);
				// Copies the static field once, so the whole expansion works from one playlist
				// even if the field changes meanwhile.
				final Playlist savedPlaylist = currentPlaylist;
				final Playlist newPlaylist;

				if (savedPlaylist != null) {

					final String playlistName = savedPlaylist.getId();

					// Each resource ID defaults to 0 when the extra is absent.
					final int durationsResId =
							intent.getIntExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId =
							intent.getIntExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int evtNamesResId =
							intent.getIntExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId =
							intent.getIntExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME");

					boolean saveAfterExpanding = false;
					// A null filename passes this test. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					if (!("".equals(filename)) && intent.getBooleanExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
						saveAfterExpanding = true;
					}

					// Returns before any resources are read, so no expander is created for this
					// request.
					if (cancelled) {
						writeStatus(CacheError.CANCELLED_EXPANDING);
						broadcastError(null, savedPlaylist.getId());
						newPlaylist = null;
						return;
					}
					else if (savedPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Stored in the field so that onStartCommand and onDestroy can cancel
							// it while build runs.
							expander = new PlaylistExpander(savedPlaylist.getId(), savedPlaylist.getName());
							if (expander != null) {

								final String[] files = resources.getStringArray(durationsResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] maskCodes = resources.getStringArray(evtNamesResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);

								// The duration, interval, repeat count and mode are carried over
								// from the saved playlist. Only the tracks come from the resource
								// arrays.
								newPlaylist = expander
										.withDuration(savedPlaylist.getDuration())
										.withInterval(savedPlaylist.getInterval())
										.withRepeatCount(savedPlaylist.getRepeatCount())
										.withMode(savedPlaylist.getMode())
										.addTracks(files, titles, maskCodes, trackTypes)
										.build();
							} else {
								newPlaylist = null;
							}
						}
						else {
							newPlaylist = null;
						}
					}
					else {
						newPlaylist = null;
					}

					// This is checked before the result, so a cancel during build wins even when
					// build returned a playlist.
					if (expander != null && expander.isCancelled()) {

						writeStatus(CacheError.CANCELLED_EXPANDING);
						broadcastError(null, playlistName);
					}
					else if (newPlaylist != null) {

						writeStatus(CacheError.EXPANDED);

						if (newPlaylist != null) {

							final Intent playlistExpanded = new Intent();
							playlistExpanded.setAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);

							// Set playlist as current
							setCurrentPlaylist(newPlaylist);

							playlistExpanded.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());

							sendBroadcast(playlistExpanded);
						}
						// Saving happens after the EXPANDED broadcast. It sets its own SAVING,
						// then SAVED or ERROR_SAVING, status.
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					}
					else {

						writeStatus(CacheError.ERROR_EXPANDING);
						broadcastError(null, playlistName);
					}

				}
				else {

					writeStatus(CacheError.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			}
			else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.action.SAVE".equals(action)) {

				writeStatus(CacheError.SAVING);
				// A null current playlist or a null filename is handled inside savePlaylist as
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * These helpers read the persisted status, not the field, so callers need only a Context and
	 * not the service instance.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		final CacheError readStatus = readStatus(context);
		return readStatus == CacheError.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final CacheError readStatus = readStatus(context);
		return readStatus == CacheError.LOADING || readStatus == CacheError.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final CacheError readStatus = readStatus(context);
		return readStatus == CacheError.SAVING || readStatus == CacheError.EXPANDING;
	}

	/**
	 * Success broadcasts PLAYLIST_SAVED and returns early. A null playlist, a null or empty
	 * filename, or an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist result, String filename) {

		if (result != null && filename != null && ! "".equals(filename)) {

			writeStatus(CacheError.SAVING);

			// Kept in the field so that CANCEL or onDestroy can reach the store during the save.
			store = new PlaylistStore(result);
			if (store != null) {
				try {

					store.save(this, filename);

					writeStatus(CacheError.SAVED);

					final Intent playlistSaved = new Intent();
					playlistSaved.setAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
					playlistSaved.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(playlistSaved);
					return;
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			else {
				return;
			}
		}

		writeStatus(CacheError.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private Playlist loadPlaylist(final String filename, final long maxAge) {

		Playlist result;

		store = new PlaylistStore();
		if (store != null) {
			try {
				// The time is taken before loading, so the age is measured against when the
				// request began.
				long now = System.currentTimeMillis();

				store.load(this, filename);
				// A cancelled or failed load returns null without changing the status, which stays
				// LOADING.
				if (! store.isCancelled() && ! store.hasFailed()) {

					long age = now - store.timestamp;

					// A maxAge of zero or less turns off the staleness check. A future timestamp
					// gives a negative age and also counts as stale. For example, with maxAge
					// 86400000 and a timestamp 25 hours old, the age is 90000000, which exceeds
					// maxAge, so the result is STALE.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						writeStatus(CacheError.STALE);
						//noinspection UnusedAssignment
						result = null;
					} else {

						result = store.getPlaylist(this);
						writeStatus(CacheError.FRESH);
					}
				}
				else {
					//noinspection UnusedAssignment
					result = null;
				}
			}
			catch (FileNotFoundException e) {
				// This is caught before IOException because FileNotFoundException is a subclass of
				// it.
				writeStatus(CacheError.NOT_FOUND);
				//noinspection UnusedAssignment
				result = null;
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				writeStatus(CacheError.ERROR_LOADING);
				//noinspection UnusedAssignment
				result = null;
			}
		}
		//noinspection UnusedAssignment
		else result = null;


		return result;
	}

	/**
	 * A missing STATUS key gives UNKNOWN. A stored value is mapped back to the enum by name, so it
	 * must match a CacheError constant.
	 */
	static CacheError readStatus(final ContextWrapper service) {

		CacheError result;

		final SharedPreferences settings =
				service.getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager",
						Context.MODE_PRIVATE);

		if (settings != null && settings.contains("STATUS")) {
			result = CacheError.valueOf(settings.getString(
					"STATUS", CacheError.UNKNOWN.name()));
		}
		else {
			result = CacheError.UNKNOWN;
		}

		return result;
	}

	@Override
	public void onDestroy() {

		// A store that is saving is left to finish, so a save in progress is not cut short when
		// the service stops.
		if (status != CacheError.SAVING && store != null && (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();

	}

	/**
	 * commit writes synchronously, so readStatus sees the new value as soon as this returns.
	 */
	private void writeStatus(final CacheError newStatus) {

		status = newStatus;

		final SharedPreferences settings =
				getSharedPreferences("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager", Context.MODE_PRIVATE);

		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra comes from the current status field, so callers set the status before
	 * calling this. Filename and playlist ID are added only when they are non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {

		final Intent intent = new Intent();

		intent.setAction("com.SoltaNix.Passaros.Coleiro.femea.Audio163753.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(intent);

	}
}
