/*
 * Stand-in for Google Play services' LocationClient (outside code): it hands on to the
 * platform LocationManager, answering the newest last known location of its providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private boolean mConnected;

	/**
	 * The failure listener is ignored here, since connect in this stub never fails.
	 */
	public LocationClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener connectionFailedListener) {
		mContext = context;
		mCallbacks = callbacks;
	}

	/** Connects and tells the callbacks afterwards, on the main thread. */
	@Override
	public void connect() {
		if (mConnected) {
			return;
		}
		mConnected = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mConnected) {
					mCallbacks.onConnected(null);
				}
			}
		});
	}

	@Override
	public void disconnect() {
		mConnected = false;
	}

	/** The newest last known location of the providers, null when none has one. */
	public Location getLastLocation() {
		if (!mConnected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
		}
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Picks the newest last known fix from all platform providers, while Play services answers
		// from its fused provider.
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}
}
