/* Stand-in for Google Play services' PolygonOptions: the corners and look of an area. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
	final List<LatLng> points = new ArrayList<LatLng>();

	public PolygonOptions add(LatLng point) { points.add(point); return this; }
	public PolygonOptions fillColor(int color) { return this; }
	public PolygonOptions strokeColor(int color) { return this; }
	public PolygonOptions strokeWidth(float width) { return this; }
}
