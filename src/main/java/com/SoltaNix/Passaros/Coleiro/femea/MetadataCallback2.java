package com.SoltaNix.Passaros.Coleiro.femea;

/** Receives the tags that a MetadataTask or StreamTrackInfoTask read, on the main thread. */
public interface MetadataCallback2 {
	/**
	 * Called on the main thread, so it may touch views.
	 */
	void onMetadata(TrackMetadata metadata);
}
