/*
 * Stand-in for Google Maps' MapView (outside code): an empty view holding a GoogleMap that keeps
 * its markers and camera in memory and draws nothing. Once the view is laid out the map reports
 * its camera, as a real map does when it is first shown.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private GoogleMap mMap;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
		mMap = new GoogleMap();
	}

	/** The map, null before onCreate. */
	public GoogleMap getMap() {
		return mMap;
	}

	/**
	 * The lifecycle calls do nothing in this stub, while the real view needs them to run the map.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMap != null && w > 0 && h > 0) {
			mMap.postCameraChange();
		}
	}
}
