/*
 * Asks the ConnectivityManager from the stored context for its active network and reports whether
 * one exists and is connected.
 */
package com.obdador;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class SuperConnectionDetector {

	Context context;

	public SuperConnectionDetector(Context context) {
		this.context = context;
	}

	/**
	 * True when the ConnectivityManager reports a connected network.
	 */
	@SuppressWarnings("deprecation")
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline instead of throwing.
		return info != null && info.isConnected();
	}

}
