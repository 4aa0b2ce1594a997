package com.SoltaNix.Passaros.Coleiro.femea;

/** How AudioService plays: LOCAL (0) is the value the screens send as its PLAYER_TYPE extra. */
public enum PlayerType {
	/**
	 * The extra carries the ordinal, so LOCAL must stay first.
	 */
	LOCAL, STREAM
}
