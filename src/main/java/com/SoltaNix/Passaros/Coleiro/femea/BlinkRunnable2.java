/*
 * Each run flips the time view of Audio163692 between visible and invisible through the shared
 * blinkVisible flag, so repeated runs make it blink. While the view is null, nothing happens.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
	final Audio163692 audio;
	
	BlinkRunnable2(Audio163692 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (this.audio.timeCurrentView != null) {
			if (this.audio.blinkVisible) {
				this.audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			this.audio.blinkVisible = !this.audio.blinkVisible;
		}
	}
}
