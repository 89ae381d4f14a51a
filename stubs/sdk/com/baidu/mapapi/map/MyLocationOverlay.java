/*
 * Stand-in for Baidu Map SDK's MyLocationOverlay: marks the user's own position on a MapView;
 * keeps the data it was given.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	private LocationData data = null;

	public MyLocationOverlay(MapView mapView) {
	}

	/** No compass is drawn. */
	public void enableCompass() {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getData() {
		return data;
	}
}
