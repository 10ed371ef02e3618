/* Stand-in for Google Play services' PolylineOptions: the points and look of a line. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	int color = 0xFF000000;
	float width = 10;

	public PolylineOptions add(LatLng point) { points.add(point); return this; }
	public PolylineOptions color(int color) { this.color = color; return this; }
	public PolylineOptions width(float width) { this.width = width; return this; }
	public PolylineOptions geodesic(boolean geodesic) { return this; }
}
