/*
 * Scrolls the given view back to x 0 and the activity's trackInfoScrollY, which is read when the
 * runnable runs, not when it is created.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.widget.ScrollView;

final class ServiceScrollRunnable implements Runnable {
	final Audio163692 audio;
	final ScrollView view;

	ServiceScrollRunnable(Audio163692 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		this.view.scrollTo(0, this.audio.trackInfoScrollY);
	}
}
