/* Stand-in for Google Play services' Marker: a point the app put on the GoogleMap stand-in. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap mMap;
	private LatLng mPosition;
	public final BitmapDescriptor icon;

	public Marker(GoogleMap map, MarkerOptions options) {
		mMap = map;
		mPosition = options.position;
		icon = options.icon;
	}

	public LatLng getPosition() { return mPosition; }
	public void setPosition(LatLng position) { mPosition = position; }
	public void remove() { mMap.markers.remove(this); }
}
