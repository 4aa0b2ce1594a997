package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Each run flips visibility of the current-time view, making it blink when posted repeatedly.
 */
final class PlayerTimeBlinker implements Runnable {
	final Audio163691 audio;
	
	PlayerTimeBlinker(Audio163691 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (this.audio.timeCurrentView != null) {
			if (this.audio.hasPendingAction) {
				// 0 is View.VISIBLE and 4 is View.INVISIBLE, so the view keeps its layout space.
				this.audio.timeCurrentView.setVisibility(0);
			} else {
				this.audio.timeCurrentView.setVisibility(4);
			}
			this.audio.hasPendingAction = !this.audio.hasPendingAction;
		}
	}
}
