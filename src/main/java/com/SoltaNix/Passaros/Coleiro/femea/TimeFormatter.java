package com.SoltaNix.Passaros.Coleiro.femea;

import java.util.Locale;

/** Formats a playback time for the time labels. */
final class TimeFormatter {

	private TimeFormatter() {
	}

	/** "m:ss" for a time in milliseconds, "h:mm:ss" from one hour; a negative time is "0:00". */
	static String format(int millis) {
		// Integer division drops the leftover milliseconds: 59999 shows as 0:59.
		int seconds = Math.max(millis, 0) / 1000;
		if (seconds >= 3600) {
			// For example, 3725000 ms is 3725 s, shown as 1:02:05.
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
