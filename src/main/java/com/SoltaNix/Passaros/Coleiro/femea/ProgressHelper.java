package com.SoltaNix.Passaros.Coleiro.femea;

import android.os.Handler;

/**
 * Blinks a screen's current-time label while playback is paused: runs the screen's blink
 * runnable, which toggles the label, every half second until stopped.
 */
final class ProgressHelper {

	private static final long BLINK_MILLIS = 500;

	/**
	 * Bound to the looper of the thread that makes it, so the blink runnable runs on that thread.
	 */
	private final Handler handler = new Handler();
	private final Runnable blinkRunnable;
	private boolean blinking;
	private final Runnable repeater = new Runnable() {
		@Override
		public void run() {
			if (blinking) {
				blinkRunnable.run();
				handler.postDelayed(this, BLINK_MILLIS);
			}
		}
	};

	ProgressHelper(Runnable blinkRunnable) {
		this.blinkRunnable = blinkRunnable;
	}

	void startBlinking() {
		// The guard keeps a second start from posting a second repeater, which would double the
		// blink rate.
		if (!blinking) {
			blinking = true;
			handler.postDelayed(repeater, BLINK_MILLIS);
		}
	}

	void stopBlinking() {
		blinking = false;
		// The flag stops a run already dequeued; removeCallbacks drops the one still queued.
		handler.removeCallbacks(repeater);
	}
}
