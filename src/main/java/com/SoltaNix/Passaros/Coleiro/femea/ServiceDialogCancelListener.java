/*
 * Clears showingTrackInfo on the Audio163692 activity when a dialog that uses this listener is
 * cancelled, for example with Back.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class ServiceDialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio163692 audio;
	
	ServiceDialogCancelListener(Audio163692 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.audio.showingTrackInfo = false;
	}
}
