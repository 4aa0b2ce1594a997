/*
 * Removes loading dialog 3 of Audio163692 and shows a long toast with unable_to_get_track_info; it
 * must run on the main thread.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.Toast;

final class ServiceTrackErrorRunnable implements Runnable {
	final Audio163692 audio;
	
	ServiceTrackErrorRunnable(Audio163692 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
