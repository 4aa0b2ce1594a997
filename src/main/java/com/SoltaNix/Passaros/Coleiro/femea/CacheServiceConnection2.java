/*
 * Keeps the audioCacheService reference and the cacheBound flag of an Audio163692 in step with the
 * service binding.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the cache service on binding, sets cacheBound and asks for the named cache file.
 */
final class CacheServiceConnection2 implements ServiceConnection {
	final Audio163692 audio;

	CacheServiceConnection2(Audio163692 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		// The binder must be a ServiceBinder whose getService returns an AudioCacheService;
		// anything else throws ClassCastException.
		this.audio.audioCacheService = (AudioCacheService) binder.getService();
		this.audio.cacheBound = true;
		this.audio.audioCacheService.requestCache("Audio163692_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// The flag is dropped before clearCacheState resets the activity's cache state.
		this.audio.cacheBound = false;
		Audio163692.clearCacheState(this.audio);
	}
}
