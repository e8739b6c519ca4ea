/*
 * Stand-in for Google Maps' GoogleMap (outside code): markers, camera and listeners are kept in
 * memory and nothing is drawn. A camera move is reported to the camera listener afterwards, on
 * the main thread. The perform* calls stand for the user's taps.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private OnMarkerClickListener mMarkerClickListener;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private OnCameraChangeListener mCameraChangeListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public void clear() {
		mMarkers.clear();
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	public void animateCamera(CameraUpdate update) {
		// The camera jumps at once here, while the real map animates the move.
		mCameraPosition = update.applyTo(mCameraPosition);
		postCameraChange();
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/** The stand-in draws no location layer. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	/** A tap on a marker; true when the listener took it. */
	public boolean performMarkerClick(Marker marker) {
		// When the listener is missing or returns false, nothing more happens here, while the real
		// map centres on the marker and opens its info window.
		return mMarkers.contains(marker) && mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	/** A tap on a marker's info window. */
	public void performInfoWindowClick(Marker marker) {
		if (mMarkers.contains(marker) && mInfoWindowClickListener != null) {
			mInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	void postCameraChange() {
		mHandler.post(new Runnable() {
			public void run() {
				if (mCameraChangeListener != null) {
					mCameraChangeListener.onCameraChange(mCameraPosition);
				}
			}
		});
	}
}
