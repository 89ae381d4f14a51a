/*
 * Stand-in for Baidu Map SDK's ItemizedOverlay (the old-style form: items come from the subclass
 * through size() and createItem(int), collected by populate()). With no map drawn there is no
 * projection: a tap at a point hits the item placed exactly on that point.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay extends Overlay {
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable marker) {
	}

	protected abstract OverlayItem createItem(int i);

	public abstract int size();

	/** Collects the subclass's current items. */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	/** The item collected at index i by the last populate(). */
	public final OverlayItem getItem(int i) {
		return items.get(i);
	}

	/** Called when the item at index i is tapped. */
	protected boolean onTap(int i) {
		return false;
	}

	/** A tap on the map: passed to onTap(int) when it falls on an item. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		for (int i = 0; i < items.size(); i++) {
			OverlayItem item = items.get(i);
			if (item != null && item.getPoint() != null && item.getPoint().equals(point)) {
				return onTap(i);
			}
		}
		return false;
	}
}
