/*
 * Stand-in for Baidu Location SDK's LocationClient: hands out the fix Android itself holds,
 * LocationManager.getLastKnownLocation for GPS (when the option opens GPS), else for the network
 * provider. start() delivers the current fix to the registered listeners on the main thread and,
 * with a scan span set, again every span until stop(). requestPoi() delivers the current fix to
 * onReceivePoi (no POI search is done). With no fix nothing is delivered and
 * getLastKnownLocation() is null, which is how the app tells "no fix" (it treats any non-null
 * location as a fix and never reads the type code).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = getLastKnownLocation();
			if (location != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
			if (started && option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	private final Runnable poi = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = getLastKnownLocation();
			if (location != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceivePoi(location);
				}
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		handler.removeCallbacks(poi);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestPoi() {
		if (started) {
			handler.post(poi);
		}
	}

	/**
	 * The fix the device holds now: GPS first (when GPS is opened), else network; null when there
	 * is none.
	 */
	public BDLocation getLastKnownLocation() {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		if (option.openGps) {
			Location gps = lastKnown(manager, LocationManager.GPS_PROVIDER);
			if (gps != null) {
				return new BDLocation(gps.getLatitude(), gps.getLongitude(), 61);
			}
		}
		Location network = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
		if (network != null) {
			return new BDLocation(network.getLatitude(), network.getLongitude(), 161);
		}
		return null;
	}

	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			// without the location permission the device gives no fix
			return null;
		}
	}
}
