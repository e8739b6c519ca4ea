/*
 * Turns the user's Location and a place's coordinates into a distance, then into the text the
 * screens show. An unknown location yields NaN, which getDistance turns into an empty string.
 */
package com.belvinor.util;

import android.location.Location;

import java.util.Locale;

/**
 * Distances from the user's location to a place.
 */
public class LocationUtils {

	/**
	 * The distance in meters from the current location to the point, NaN when the current
	 * location is unknown (null).
	 */
	public static double getDistanceInMeters(double latitude, double longitude, Location current) {
		if (current == null) {
			return Double.NaN;
		}
		float[] results = new float[1];
		Location.distanceBetween(current.getLatitude(), current.getLongitude(), latitude, longitude, results);
		return results[0];
	}

	/**
	 * The distance in kilometres with the unit ("Km", the unit the screens use), e.g. "1.25 Km";
	 * "" for an unknown distance.
	 */
	public static String getDistance(double meters, String unit) {
		if (Double.isNaN(meters)) {
			return "";
		}
		// Locale.ENGLISH keeps a dot as the decimal separator. 999 meters rounds to "1.00 Km".
		return String.format(Locale.ENGLISH, "%.2f %s", meters / 1000, unit);
	}
}
