/*
 * Both checks ask the application context's ConnectivityManager for the active network on every
 * call, so nothing is cached and each answer reflects the moment it is asked.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device is online, and whether through wifi. */
final class Connectivity {

	private Connectivity() {
	}

	/**
	 * Null when the system returns no connectivity manager or there is no active network; both
	 * callers treat that as offline.
	 */
	private static NetworkInfo activeNetwork() {
		ConnectivityManager manager = (ConnectivityManager) AudioApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	static boolean isConnected() {
		NetworkInfo network = activeNetwork();
		return network != null && network.isConnected();
	}

	static boolean isWifiConnected() {
		NetworkInfo network = activeNetwork();
		return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
