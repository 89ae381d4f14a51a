/*
 * Holds the one restaurant marker for BaiduSdkMap: putData swaps in a new OverlayItem and sets the
 * owner's title, taps on the marker open a popup and a toast, and taps elsewhere on the map hide
 * the popup.
 */
package com.eltatec.meishi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.eltatec.meishi.R;

import java.util.ArrayList;
import java.util.List;

final class MarkerOverlay extends ItemizedOverlay {
	final BaiduSdkMap owner;
	private PopupOverlay popup = null;
	/**
	 * Raw list that putData keeps at no more than one OverlayItem; size and createItem read it by
	 * index.
	 */
	List items = new ArrayList();

	GeoPoint point;
	String bdName;
	String restName;

	private Context context;

	public GeoPoint getPoint() {
		return point;
	}

	public MarkerOverlay(final BaiduSdkMap owner, Drawable marker,
			Context context) {
		super(marker);
		this.owner = owner;
		this.context = context;
		popup = new PopupOverlay(owner.mapView, new PopupClickListener() {
			@Override
			public void onClickedPopup() {
				Log.d("hjtest  ", "clickpop");
			}
		});
		populate();
	}

	public void setRestName(String restName) {
		this.restName = restName;
	}

	public void setBdName(String bdName) {
		this.bdName = bdName;
	}

	// 设置标题并用给定坐标替换唯一的标记
	public void putData(double longitude, double latitude) {
		owner.titleView.setText(restName);
		// Degrees are scaled to integer microdegrees and truncated, so longitude 121.5 and
		// latitude 31.25 become 121500000 and 31250000; GeoPoint takes latitude first.
		int lng = (int) (longitude * 1E06);
		int lat = (int) (latitude * 1E06);
		items.clear();
		point = new GeoPoint(lat, lng);
		items.add(new OverlayItem(point, restName, bdName));
		populate();
	}

	@Override
	protected final OverlayItem createItem(int i) {
		return (OverlayItem) items.get(i);
	}

	@Override
	protected final boolean onTap(int i) {
		// The cast needs marker_red to be a bitmap resource; the popup shows that bitmap at the
		// tapped item's point and the toast shows its title, which is restName.
		BitmapDrawable bmd = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.marker_red);
		Bitmap bm = bmd.getBitmap();
		popup.showPopup(bm, ((OverlayItem) items.get(i)).getPoint(), 32);
		Toast.makeText(context, ((OverlayItem) items.get(i)).getTitle(),
				Toast.LENGTH_SHORT).show();
		super.onTap(i);
		return false;
	}

	@Override
	public final boolean onTap(GeoPoint pt, MapView mapView) {
		if (popup != null) {
			popup.hidePop();
		}
		super.onTap(pt, mapView);
		return false;
	}

	@Override
	public final int size() {
		return items.size();
	}

}
