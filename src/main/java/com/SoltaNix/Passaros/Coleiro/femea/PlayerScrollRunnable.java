/*
 * Scrolls the given view back to x 0 and the activity's trackInfoScrollY, which is read when the
 * runnable runs, not when it is created.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.ScrollView;

final class PlayerScrollRunnable implements Runnable {
	final Audio163691 audio;
	final ScrollView view;
	
	PlayerScrollRunnable(Audio163691 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}
	
	@Override
	public final void run() {
		this.view.scrollTo(0, this.audio.trackInfoScrollY);
	}
}
