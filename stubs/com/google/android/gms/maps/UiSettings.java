/* Stand-in for Google Play services' UiSettings: the map's control switches, kept as set. */
package com.google.android.gms.maps;

public class UiSettings {
	public boolean zoomControls = true, compass = true, gestures = true;

	public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
	public void setCompassEnabled(boolean enabled) { compass = enabled; }
	public void setAllGesturesEnabled(boolean enabled) { gestures = enabled; }
}
