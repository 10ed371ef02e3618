/* Stand-in for Google Play services' CameraUpdateFactory: builds the camera changes GoogleMap keeps. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() { }

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current) { return position; }
		};
	}

	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current) { return new CameraPosition(target, current.zoom); }
		};
	}

	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
		// Centres on the bounds only, ignoring padding; the real update also zooms so the bounds
		// fit.
		return newLatLng(bounds.getCenter());
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current) { return new CameraPosition(current.target, zoom); }
		};
	}
}
