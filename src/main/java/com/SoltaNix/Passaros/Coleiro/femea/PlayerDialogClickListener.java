/*
 * Clears showingTrackInfo on the Audio163691 activity when any button of a dialog that uses this
 * listener is pressed; which button does not matter.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.DialogInterface;

final class PlayerDialogClickListener implements DialogInterface.OnClickListener {
	final Audio163691 audio;
	
	PlayerDialogClickListener(Audio163691 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.audio.showingTrackInfo = false;
	}
}
