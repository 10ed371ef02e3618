/*
 * Stand-in for Google Play services' GooglePlayServicesUtil. The services are a host program and
 * are not rebuilt: the map and location stand-ins in stubs/ always answer, so they count as there.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() { }

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
