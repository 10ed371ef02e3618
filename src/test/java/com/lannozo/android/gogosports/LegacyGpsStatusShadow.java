/*
 * Serves the legacy GPS status calls for the location service. When the app targets SDK 30 or
 * lower, listeners are kept here, and sendSatellites stores a status and tells each listener of
 * it. Otherwise registration falls back to Robolectric's own handling.
 */
package com.lannozo.android.gogosports;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Android keeps the GpsStatus APIs working for apps that target SDK 30 or lower, as this one
 * does; Robolectric's LocationManager refuses them on every SDK above 30. This shadow serves them
 * as the platform does, and lets a test report satellites.
 */
@Implements(LocationManager.class)
public class LegacyGpsStatusShadow extends ShadowLocationManager {
	private final Set<GpsStatus.Listener> mListeners = new LinkedHashSet<GpsStatus.Listener>();
	private GnssStatus mStatus = new GnssStatus.Builder().build();

	private static boolean allowed() {
		return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion <= 30;
	}

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		if (!allowed()) {
			return super.addGpsStatusListener(listener);
		}
		// Reports success even when the listener was already in the set.
		return mListeners.add(listener) || true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		if (!allowed()) {
			super.removeGpsStatusListener(listener);
		}
		mListeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		// Always built from the latest status given to sendSatellites, whatever was passed in.
		return GpsStatus.create(mStatus, 0);
	}

	/** The receiver sees these satellites: each listener hears of a new satellite status. */
	public void sendSatellites(GnssStatus status) {
		mStatus = status;
		// Iterates a copy so a listener may remove itself during the callback.
		for (GpsStatus.Listener listener : mListeners.toArray(new GpsStatus.Listener[0])) {
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}
}
