package com.SoltaNix.Passaros.Coleiro.femea;

/** Run state of a PlaylistStore or PlaylistExpander job. */
public enum TaskState {
	/**
	 * Declaration order sets each ordinal(); reordering changes any stored ordinal.
	 */
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
