/*
 * Stand-in for Baidu Map SDK's PopupOverlay: a bubble shown over a point of a MapView; keeps
 * whether it is shown and where.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private boolean showing = false;
	private GeoPoint point = null;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		this.point = point;
		showing = true;
		if (mapView != null) {
			mapView.invalidate();
		}
	}

	public void hidePop() {
		showing = false;
		if (mapView != null) {
			mapView.invalidate();
		}
	}

	public boolean isShowing() {
		return showing;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
