/* Stand-in for Google Play services' Polygon: an area the app put on the GoogleMap stand-in. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
	private List<LatLng> mPoints;

	public Polygon(GoogleMap map, PolygonOptions options) {
		mPoints = new ArrayList<LatLng>(options.points);
	}

	public List<LatLng> getPoints() { return new ArrayList<LatLng>(mPoints); }
	public void setPoints(List<LatLng> points) { mPoints = new ArrayList<LatLng>(points); }
}
