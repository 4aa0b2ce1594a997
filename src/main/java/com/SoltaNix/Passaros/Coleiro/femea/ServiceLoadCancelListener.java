/*
 * When the loading dialog is cancelled, calls cancel(true) on trackInfoLoader, clears the task and
 * pending-item references and removes dialog 3. With no loader, it does nothing.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class ServiceLoadCancelListener implements DialogInterface.OnCancelListener {
	final Audio163692 audio;
	
	ServiceLoadCancelListener(Audio163692 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.audio.trackInfoLoader != null) {
			this.audio.trackInfoLoader.cancel(true);
			Audio163692.clearTrackInfoTask(this.audio);
			Audio163692.clearPendingItem(this.audio);
			this.audio.removeDialog(3);
		}
	}
}
