/*
 * Starts a workout with the map tab open and feeds three fixes 0.001 degrees of latitude apart. It
 * then checks the map object's track polyline and markers, and the zoom, map type and camera after
 * each map button.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.SportMapActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;

import org.junit.Test;

/** The live map tab: the track as it grows, where the runner is, and the map's own buttons. */
public class LiveMapTest extends App {
	@Test
	public void theTrackAndPositionAreDrawnAndTheMapButtonsWork() throws Exception {
		gps(true);
		start(WelcomeActivity.class, null);
		MySportActivity main = start(MySportActivity.class, null);
		click(main, R.id.imageButton_Music);
		SportMapActivity map = SportMapActivity.getInstance();
		GoogleMap google = map.mMapView;
		((ViewGroup) main.findViewById(R.id.slide_switch_lock)).getChildAt(2).performClick();
		// The slide's right child was tapped just before, which starts the workout. Each fix is
		// followed by 1100 ms of frames so it is drawn.
		for (int i = 0; i < 3; i++) {
			fix(25.0 + i * 0.001);
			frames(main, 1100);
		}
		assertEquals(3, google.polylines.get(0).getPoints().size());
		assertEquals(25.002, google.polylines.get(0).getPoints().get(2).latitude, 1e-9);
		assertTrue(google.markers.size() >= 1);

		float zoom = google.getCameraPosition().zoom;
		click(map, R.id.imageButton_map_big);
		assertEquals(zoom + 1, google.getCameraPosition().zoom, 0.01);
		click(map, R.id.imageButton_map_small);
		assertEquals(zoom, google.getCameraPosition().zoom, 0.01);
		click(map, R.id.imageButton_switch_map);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, google.getMapType());
		// After recentring, the camera's latitude is 25.001, midway between the first fix at 25.0
		// and the last at 25.002.
		click(map, R.id.imageButton_my_location);
		// Recentring frames the whole track.
		assertEquals(25.001, google.getCameraPosition().target.latitude, 1e-6);
	}
}
