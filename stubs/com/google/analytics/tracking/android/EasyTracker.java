/* Stand-in for Google Analytics v2's EasyTracker: an analytics service is not rebuilt. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static final EasyTracker sInstance = new EasyTracker();
	private static final Tracker sTracker = new Tracker();

	public static EasyTracker getInstance() { return sInstance; }
	public static Tracker getTracker() { return sTracker; }
	public void setContext(Context context) { }
	/**
	 * Does nothing; Analytics v2 starts a screen view here.
	 */
	public void activityStart(Activity activity) { }
}
