package com.SoltaNix.Passaros.Coleiro.femea;

/** What happens when a track ends: stop at the end, repeat the track, or wrap to the first. */
public enum RepeatMode {
	/**
	 * Saved playlists store these names, and loading them uses valueOf, so renaming one breaks old
	 * files.
	 */
	OFF, ONE_TRACK, ALL_TRACKS
}
