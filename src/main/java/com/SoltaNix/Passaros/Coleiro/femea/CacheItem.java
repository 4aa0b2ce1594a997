package com.SoltaNix.Passaros.Coleiro.femea;

/** One cache entry: where its file is, its length, state, download progress and whether it is stored. */
public final class CacheItem {

	/**
	 * One shared instance for every URI the cache does not hold, so changing its fields changes
	 * them for all.
	 */
	private static final CacheItem EMPTY = new CacheItem();

	String path = "";
	int length;
	CacheState state = CacheState.NONE;
	int progress;
	boolean dirty;

	/** The entry of a URI that the cache does not hold. */
	public static CacheItem empty() {
		return EMPTY;
	}

	public CacheState getState() {
		return state;
	}

	/** Whether the entry's file has been stored. */
	public boolean isDirty() {
		return dirty;
	}
}
