/*
 * Wraps a Context and answers whether the active network reported by ConnectivityManager is
 * connected.
 */
package com.talnovan.nexttometro.customclasses;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. A null active network counts as offline.
 */
public class NetworkChecker {

	private Context context;

	public NetworkChecker(Context context) {
		this.context = context;
	}

	public boolean isConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as offline too.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
