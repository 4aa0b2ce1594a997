package com.SoltaNix.Passaros.Coleiro.femea;

/** Why a playlist moves to its next track: the user asked, or the current track ended. */
public enum TrackAdvanceReason {
	/**
	 * Declaration order sets each ordinal(); reordering changes any stored ordinal.
	 */
	MANUAL, COMPLETED
}
