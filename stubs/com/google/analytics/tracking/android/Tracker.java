/* Stand-in for Google Analytics v2's Tracker: each event is written to the log, not sent. */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void setSampleRate(double rate) { }

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("Tracker", category + "/" + action + "/" + label + "/" + value);
	}
}
