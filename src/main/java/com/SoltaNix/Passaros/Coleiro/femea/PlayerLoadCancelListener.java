/*
 * When the loading dialog is cancelled, calls cancel(true) on the running metadata task, clears
 * the task and pending-item references and removes dialog 3. With no task, it does nothing.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class PlayerLoadCancelListener implements DialogInterface.OnCancelListener {
	final Audio163691 audio;
	
	PlayerLoadCancelListener(Audio163691 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.audio.metadataTask != null) {
			this.audio.metadataTask.cancel(true);
			Audio163691.clearTrackInfoTask(this.audio);
			Audio163691.clearPendingItem(this.audio);
			this.audio.removeDialog(3);
		}
	}
}
