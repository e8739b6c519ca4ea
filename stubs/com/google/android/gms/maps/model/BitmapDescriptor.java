/*
 * Stand-in for Google Maps' BitmapDescriptor (outside code): a marker icon; the stand-in map draws
 * none, so it keeps nothing.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
