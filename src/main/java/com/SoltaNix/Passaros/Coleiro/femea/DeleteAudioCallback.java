package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * After a cached file was deleted: resets its cache entry and broadcasts DELETED, or broadcasts
 * an error when the file is still there.
 */
final class DeleteAudioCallback {

	final AudioCacheService service;
	final String uri;
	final String path;

	DeleteAudioCallback(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	/**
	 * deleted is also true when the file was already gone; the entry goes back to READY, not NONE.
	 */
	void onFileChecked(boolean deleted) {
		if (deleted) {
			service.setDirty(uri, false);
			service.setStatus(uri, CacheState.READY);
			service.broadcastDeleted(uri, path);
		} else {
			service.broadcastErrorMessage(path, "Unable to delete " + path);
		}
	}
}
