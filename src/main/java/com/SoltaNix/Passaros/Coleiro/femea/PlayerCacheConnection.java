/*
 * Binding stores the service and sets cacheBound before the cache file is requested. Losing the
 * service clears cacheBound and the activity's cache state, while audioCacheService keeps its last
 * reference.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the cache service on binding, sets cacheBound and asks for the named cache file.
 */
final class PlayerCacheConnection implements ServiceConnection {
	final Audio163691 audio;

	PlayerCacheConnection(Audio163691 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		this.audio.audioCacheService = (AudioCacheService) binder.getService();
		this.audio.cacheBound = true;
		this.audio.audioCacheService.requestCache("Audio163691_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.audio.cacheBound = false;
		Audio163691.clearCacheState(this.audio);
	}
}
