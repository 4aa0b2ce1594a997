package com.SoltaNix.Passaros.Coleiro.femea;

/** How a PlaylistExpander expands the expandable entries of a playlist. */
public enum PlaylistExpansion {
	/**
	 * The sole mode: build() fetches and expands each M3U entry.
	 */
	AUTOMATIC
}
