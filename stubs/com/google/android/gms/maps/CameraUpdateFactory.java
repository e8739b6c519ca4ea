/*
 * Stand-in for Google Maps' CameraUpdateFactory (outside code): bounds move the camera to their
 * centre, keeping the zoom, since the stand-in has no screen to fit them to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		// Padding is ignored here, while the Maps call zooms to fit the bounds.
		return new CameraUpdate(bounds.getCenter(), Float.NaN);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
