package com.SoltaNix.Passaros.Coleiro.femea;

/** Told when the state of a cache entry changes. */
public interface CacheListener {
	/**
	 * Called with the entry's URI and the state it has just taken.
	 */
	void onStatusChanged(String uri, CacheState state);
}
