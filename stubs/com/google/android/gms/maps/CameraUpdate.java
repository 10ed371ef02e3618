/* Stand-in for Google Play services' CameraUpdate: a change of the camera that GoogleMap applies. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
	abstract CameraPosition apply(CameraPosition current);
}
