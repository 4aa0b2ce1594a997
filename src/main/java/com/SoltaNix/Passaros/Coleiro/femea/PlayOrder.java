package com.SoltaNix.Passaros.Coleiro.femea;

/** Order in which a playlist is played. */
public enum PlayOrder {
	/**
	 * SHUFFLE reorders the tracks through Playlist.shuffle; SEQUENTIAL restores the built order.
	 */
	SEQUENTIAL, SHUFFLE
}
