/*
 * Stand-in for Google Play services' GoogleMap (com.google.android.gms.maps), which no registry
 * here serves. A map renderer is not rebuilt: this map draws nothing. It keeps what the app adds
 * to it (markers, lines with their points, polygons, the camera and the map type) so that the
 * app's own code runs and what it drew can be read back. It keeps the listeners it is given; a
 * tap on the map's view reaches the map-click listener.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
	public interface OnMapClickListener { void onMapClick(LatLng point); }
	public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }
	public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<Polyline> polylines = new ArrayList<Polyline>();
	public final List<Polygon> polygons = new ArrayList<Polygon>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f);
	private int mMapType = MAP_TYPE_NORMAL;
	private final UiSettings mUiSettings = new UiSettings();
	private OnCameraChangeListener mCameraListener;
	private OnMapClickListener mClickListener;
	private OnMapLongClickListener mLongClickListener;
	private OnMarkerClickListener mMarkerListener;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(this, options);
		polylines.add(line);
		return line;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(this, options);
		polygons.add(polygon);
		return polygon;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		polygons.clear();
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.apply(mCamera);
		if (mCameraListener != null) {
			mCameraListener.onCameraChange(mCamera);
		}
	}

	public void animateCamera(CameraUpdate update) {
		// Applied at once here, while the real map animates the move over time.
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() { return mCamera; }
	/**
	 * Fixed limits here; the real map's limits depend on map type and location.
	 */
	public float getMaxZoomLevel() { return 21f; }
	public float getMinZoomLevel() { return 2f; }
	public UiSettings getUiSettings() { return mUiSettings; }
	public void setMapType(int type) { mMapType = type; }
	public int getMapType() { return mMapType; }
	/** Like the real map, a new listener hears of the camera once the map has been shown. */
	public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
		mCameraListener = listener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (mCameraListener == listener) {
						listener.onCameraChange(mCamera);
					}
				}
			});
		}
	}
	public void setOnMapClickListener(OnMapClickListener listener) { mClickListener = listener; }
	public void setOnMapLongClickListener(OnMapLongClickListener listener) { mLongClickListener = listener; }
	public void setOnMarkerClickListener(OnMarkerClickListener listener) { mMarkerListener = listener; }

	/** A tap on the map's view: the map-click listener hears of it at the camera's target. */
	void tap() {
		if (mClickListener != null) {
			mClickListener.onMapClick(mCamera.target);
		}
	}
}
