package com.SoltaNix.Passaros.Coleiro.femea;

/** State of one cache entry: its download, and whether the player is using it. */
public enum CacheState {
	/**
	 * NONE is also the state of CacheItem.empty() and of every new entry.
	 */
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, ERROR, CANCELLED, PLAYING, STREAMING, PAUSED, STOPPED
}
