/*
 * Shows a single place. The header and two text views take the title and address extras. The map
 * gets a marker at the extras' coordinates, with the camera zoomed in on it. The MapView's life
 * cycle is forwarded from the activity's own callbacks.
 */
package com.belvinor.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.belvinor.util.ALCUtils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * One place on the map, from the extras title, address, latitude and longitude.
 */
public class BasicMapActivity extends BaseActivity {

	private MapView mMapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRootActivity = false;
		addActivityLayout("activity_basic_map");

		String title = getIntent().getStringExtra("title");
		String address = getIntent().getStringExtra("address");
		setHeaderTitle(title);
		((TextView) findViewById(ALCUtils.getResourceId("id", "basic_map_title"))).setText(title);
		((TextView) findViewById(ALCUtils.getResourceId("id", "basic_map_address"))).setText(address);

		mMapView = (MapView) findViewById(ALCUtils.getResourceId("id", "basic_mapview"));
		// MapView works only once its onCreate has the saved state; the overrides below pass on
		// the rest of the life cycle.
		mMapView.onCreate(savedInstanceState);
		try {
			// On failure the stack trace is printed and setup goes on regardless.
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
		// Missing coordinate extras default to 0, which puts the marker at 0,0.
		LatLng latLng = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
		mMapView.getMap().addMarker(new MarkerOptions().position(latLng).title(title).snippet(address)
				.icon(BitmapDescriptorFactory.fromResource(ALCUtils.getResourceId("drawable", "marker"))));
		mMapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		// The map pauses before the activity and is destroyed before it, the reverse of the order
		// in onResume.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onBackPressed() {
		// A pushed screen: back returns to the detail.
		finish();
	}
}
