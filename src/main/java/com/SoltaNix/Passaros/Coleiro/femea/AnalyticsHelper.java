package com.SoltaNix.Passaros.Coleiro.femea;

/**
 * Stand-in for the analytics service that counts the About dialog being shown. That service is
 * not part of this project; the call does nothing.
 */
final class AnalyticsHelper {

	private AnalyticsHelper() {
	}

	/**
	 * The body is empty, so calling it changes nothing and never throws.
	 */
	static void logAboutShown() {
	}
}
