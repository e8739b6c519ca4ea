/*
 * Stand-in for Google Maps' CameraUpdate (outside code): a new target and, unless NaN, a new
 * zoom for the camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final LatLng mTarget;
	private final float mZoom;

	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	CameraPosition applyTo(CameraPosition position) {
		return new CameraPosition(mTarget, Float.isNaN(mZoom) ? position.zoom : mZoom);
	}
}
