package com.SoltaNix.Passaros.Coleiro.femea;

/** The cache entries of remote tracks, keyed by their URI. */
public interface AudioCacheStore {
	CacheItem getItem(String uri);

	void setListener(CacheListener listener);

	CacheState getStatus(String uri);

	/** Where the entry's file is (or is being downloaded to). */
	String getPath(String uri);

	/** The file name that the entry's download gets. */
	String getName(String uri);

	/** The path that a new download of the entry goes to. */
	String getTempPath(String uri);

	/** Whether the entry's file has been stored. */
	boolean isDownloaded(String uri);

	/**
	 * Whether an entry exists for the URI; in AudioCacheMap only the setters create one.
	 */
	boolean hasItem(String uri);

	void setProgress(String uri, int percent);

	/** The folder of the cached files. */
	String getCachePath();

	/**
	 * Stores the length, then sets the state as setStatus does.
	 */
	void setItem(String uri, int length, CacheState status);

	void setStatus(String uri, CacheState status);

	void setPath(String uri, String path);

	/** Marks the entry's file as stored (true) or not. */
	void setDirty(String uri, boolean dirty);
}
