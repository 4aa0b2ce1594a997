package com.SoltaNix.Passaros.Coleiro.femea;

/** Passes the cache map's state changes on as the service's STATUS_CHANGE broadcast. */
final class ServiceCacheListener implements CacheListener {

	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, CacheState state) {
		// Relays the uri and state unchanged, once per change.
		service.broadcastStatusChange(uri, state);
	}
}
