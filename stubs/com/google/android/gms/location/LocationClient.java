/*
 * Stand-in for Google Play services' LocationClient, which no registry here serves. The location
 * service is a device service and is not rebuilt: connect() reports the connection at once.
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {
	private final ConnectionCallbacks mCallbacks;
	private boolean mConnected;

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
		// The failure listener is dropped, so no connection failure is ever reported.
		mCallbacks = callbacks;
	}

	public void connect() {
		mConnected = true;
		mCallbacks.onConnected(null);
	}

	public void disconnect() {
		if (mConnected) {
			mConnected = false;
			mCallbacks.onDisconnected();
		}
	}
}
