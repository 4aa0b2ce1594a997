/*
 * Moves through Stopped, Preparing, Playing and Paused. play() builds a new MediaPlayer and
 * prepares it asynchronously, onPrepared starts it, and stop(), fail() and the end of the playlist
 * return it to Stopped, with setState announcing each change. The playlist has to be handed over
 * with setPlaylist through the binder before any command can play; without one, play only reports
 * Stopped. The cache service is bound in onCreate and is consulted only when play picks a source
 * for a remote track.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the playlist that a screen hands it with a MediaPlayer: bundled tracks from the assets
 * (the playlist's folder + the track's file), remote files and streams by URL, or the copy that
 * AudioCacheService has stored of a remote file. Screens bind to it
 * and command it with the play, pause, stop, next and previous actions (extra TRACK_INDEX picks
 * the track); it tells them what happens with the STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED,
 * POSITION_CHANGED, TRACK_CHANGED and ERROR broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String PREFIX = "com.SoltaNix.Passaros.Coleiro.femea.";
	static final String ACTION_START = PREFIX + "audio.action.START";
	static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
	static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
	static final String ACTION_STOP = PREFIX + "audio.action.STOP";
	static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
	static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
	static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
	/**
	 * Sent by the screen when binding or starting the service, and echoed in every state
	 * broadcast.
	 */
	static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
	static final String EXTRA_STATE = PREFIX + "extra.STATE";
	static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
	static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
	static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
	static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	private Playlist playlist;
	private MediaPlayer player;
	private AudioItem currentItem;
	/**
	 * Preparing lasts from prepareAsync until onPrepared or onError.
	 */
	private PlayerState state = PlayerState.Stopped;
	private int playerType;
	private boolean autoPlay;
	/**
	 * Null until the binding connects; until then play opens remote URIs directly.
	 */
	private AudioCacheService cacheService;
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheService = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Keeps the earlier type when the intent has no such extra.
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent runs no action; only the known action strings do anything.
		String action = intent == null ? null : intent.getAction();
		if (intent != null) {
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		}
		if (ACTION_PLAY.equals(action)) {
			// Example: while track 2 is paused, PLAY without an index gives 2 and resumes, while
			// PLAY with index 3 restarts at track 3. With no playlist the index is -1, so play(0)
			// is called and only reports Stopped.
			int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist == null ? -1 : playlist.getCurrentIndex());
			if (state == PlayerState.Paused && playlist != null && index == playlist.getCurrentIndex()) {
				resume();
			} else {
				play(index < 0 ? 0 : index);
			}
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action)) {
			// next returns false when the playlist has nothing further, and then the current track
			// keeps going.
			if (playlist != null && playlist.next(TrackAdvanceReason.MANUAL)) {
				play(playlist.getCurrentIndex());
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null && playlist.previous()) {
				play(playlist.getCurrentIndex());
			}
		}
		// The system does not recreate the service on its own after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		unbindService(cacheConnection);
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPrevAction() {
		return ACTION_PREVIOUS;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Keeps the service running after the screens unbind, and starts the playlist's current track
	 * when auto-play is on and nothing is playing.
	 */
	public void refreshPlaylist() {
		startService(new Intent(this, AudioService.class));
		// Does nothing while a track is preparing, playing or paused, or when the current index is
		// out of range.
		if (autoPlay && playlist != null && state == PlayerState.Stopped && playlist.isValidIndex(playlist.getCurrentIndex())) {
			play(playlist.getCurrentIndex());
		}
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/** Makes index the playlist's current track without playing it, while nothing plays. */
	public void setCurrentIndex(int index) {
		// Changes made while a track is preparing, playing or paused are ignored.
		if (playlist != null && state == PlayerState.Stopped && playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(index);
		}
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public PlayerState getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	/** A track is loaded: playing or paused. */
	public boolean isPrepared() {
		return state == PlayerState.Playing || state == PlayerState.Paused;
	}

	/** Playing a live stream. */
	public boolean isStreaming() {
		return currentItem != null && currentItem.getType().isLiveStream() && state != PlayerState.Stopped;
	}

	/** The current track's title, or the "no track" text when none is loaded. */
	public String getNowPlayingText() {
		if (currentItem == null || state == PlayerState.Stopped) {
			return getString(R.string.no_track);
		}
		return currentItem.getTitle().length() > 0 ? currentItem.getTitle() : currentItem.getUri();
	}

	/** Position in the current track in milliseconds, 0 when none is loaded. */
	public int getPosition() {
		// Preparing counts as not prepared, so the player is not queried before onPrepared.
		return isPrepared() ? player.getCurrentPosition() : 0;
	}

	/** Length of the current track in milliseconds, -1 when unknown (or a live stream). */
	public int getDuration() {
		return isPrepared() && !currentItem.getType().isLiveStream() ? player.getDuration() : -1;
	}

	public void seekTo(int millis) {
		if (isPrepared() && !currentItem.getType().isLiveStream()) {
			player.seekTo(millis);
			// Broadcasts the requested position, not one read back from the player.
			broadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, millis));
		}
	}

	public RepeatMode getRepeatMode() {
		return playlist == null ? RepeatMode.OFF : playlist.getRepeatMode();
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public PlayOrder getPlayOrder() {
		return playlist == null ? PlayOrder.SEQUENTIAL : playlist.getPlayOrder();
	}

	/** Opens the track at index of the playlist and plays it once it is prepared. */
	private void play(int index) {
		// The old player is released even when the index turns out to be invalid, so a bad index
		// stops playback.
		releasePlayer();
		if (playlist == null || !playlist.isValidIndex(index)) {
			setState(PlayerState.Stopped);
			return;
		}
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (currentItem.isAsset()) {
				String folder = playlist.getFolder();
				AssetFileDescriptor fd = getAssets().openFd(
						folder.length() == 0 ? currentItem.getUri() : folder + "/" + currentItem.getUri());
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// The player does not need the descriptor to stay open after setDataSource
				// returns, so it is closed here.
				fd.close();
			} else if (cacheService != null && cacheService.isDownloaded(currentItem.getUri())
					&& new File(cacheService.getPath(currentItem.getUri())).exists()) {
				player.setDataSource(cacheService.getPath(currentItem.getUri()));
			} else {
				player.setDataSource(currentItem.getUri());
			}
			// State goes to Preparing before the now-playing text is built, because
			// getNowPlayingText returns the no-track text while Stopped.
			setState(PlayerState.Preparing);
			broadcast(new Intent(BROADCAST_TRACK_CHANGED));
			broadcastNowPlayingText();
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			// Any IOException or RuntimeException from opening the source ends in fail, with the
			// track's title in front of the message.
			fail(currentItem.getTitle() + ": " + e.getMessage());
		}
	}

	private void resume() {
		if (state == PlayerState.Paused) {
			// Paused is only reached from Playing, so a player exists here.
			player.start();
			setState(PlayerState.Playing);
		}
	}

	private void pause() {
		if (state == PlayerState.Playing) {
			player.pause();
			setState(PlayerState.Paused);
		}
	}

	private void stop() {
		releasePlayer();
		setState(PlayerState.Stopped);
		broadcastNowPlayingText();
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts as soon as preparation ends; it does not wait for a separate play
		// command.
		mp.start();
		setState(PlayerState.Playing);
	}

	/** Plays the next track as the repeat mode and play order say, or stops at the end. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// COMPLETED lets the playlist apply its repeat mode and play order when it picks the next
		// index.
		if (playlist != null && playlist.next(TrackAdvanceReason.COMPLETED)) {
			play(playlist.getCurrentIndex());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail(currentItem.getTitle() + ": error " + what + "/" + extra);
		// Returning true tells MediaPlayer the error is handled, so it does not also call
		// onCompletion.
		return true;
	}

	private void fail(String message) {
		releasePlayer();
		setState(PlayerState.Stopped);
		broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
	}

	private void setState(PlayerState newState) {
		state = newState;
		// Every call is broadcast with the current player type, even when the state is unchanged.
		broadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, newState.name())
				.putExtra(EXTRA_PLAYER_TYPE, playerType));
	}

	private void broadcastNowPlayingText() {
		broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
	}

	private void broadcast(Intent intent) {
		// Receivers must list the default category in their filters, because every category on a
		// broadcast has to match.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
}
