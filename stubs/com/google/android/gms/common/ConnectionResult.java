/* Stand-in for Google Play services' ConnectionResult: a failed connection, which has no resolution here. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;

	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		// Always throws; the real one starts the resolution's intent.
		throw new IntentSender.SendIntentException("no resolution");
	}
}
