/* Stand-in for Google Play services' Polyline: a line the app put on the GoogleMap stand-in. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final GoogleMap mMap;
	private List<LatLng> mPoints;
	private int mColor;
	private float mWidth;

	public Polyline(GoogleMap map, PolylineOptions options) {
		mMap = map;
		mPoints = new ArrayList<LatLng>(options.points);
		mColor = options.color;
		mWidth = options.width;
	}

	public List<LatLng> getPoints() { return new ArrayList<LatLng>(mPoints); }
	public void setPoints(List<LatLng> points) { mPoints = new ArrayList<LatLng>(points); }
	public int getColor() { return mColor; }
	public void setColor(int color) { mColor = color; }
	public void setWidth(float width) { mWidth = width; }
	public void setGeodesic(boolean geodesic) { }
	public void remove() { mMap.polylines.remove(this); }
}
