package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Status of a playlist manager, kept by name in its shared preferences and sent by name in its
 * broadcasts.
 */
public enum CacheError {
	/**
	 * Saved and sent by name, so renaming a constant breaks values already stored; valueOf on an
	 * old name throws.
	 */
	UNKNOWN, FRESH, STALE, NOT_FOUND, LOADING, EXPANDING, EXPANDED, SAVING, SAVED,
	ERROR_LOADING, ERROR_EXPANDING, ERROR_SAVING, CANCELLED_LOADING, CANCELLED_EXPANDING
}
