package com.SoltaNix.Passaros.Coleiro.femea;

/** State of the AudioService player; sent by name in its STATE_CHANGED broadcast. */
public enum PlayerState {
	/**
	 * Renaming a constant changes the broadcast values that receivers compare against.
	 */
	Preparing, Stopped, Playing, Paused
}
