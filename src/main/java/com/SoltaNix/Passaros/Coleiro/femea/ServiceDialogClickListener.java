/*
 * Clears showingTrackInfo on the Audio163692 activity when any button of a dialog that uses this
 * listener is pressed; which button does not matter.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class ServiceDialogClickListener implements DialogInterface.OnClickListener {
	final Audio163692 audio;
	
	ServiceDialogClickListener(Audio163692 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.audio.showingTrackInfo = false;
	}
}
