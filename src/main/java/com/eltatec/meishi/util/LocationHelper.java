/*
 * Wraps a Baidu LocationClient, registering itself as the client's listener and passing each fix
 * on to one LocationCallback. The constructor configures the client, startLocating begins fixes,
 * and the query methods expose the client's last known location. Food.getDistance calls isStarted
 * and hasLocation before getLastLocation.
 */
package com.eltatec.meishi.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.NumberFormat;

/**
 * 对定位做了简单的封装，提供了格式化输出和获取最后位置的功能.
 */
public final class LocationHelper implements BDLocationListener {
	/**
	 * Shared by every instance: 3 to 6 fraction digits and at most 3 integer digits, so 116.4
	 * formats as "116.400" in a locale that uses a dot.
	 */
	private static NumberFormat formatter = NumberFormat.getInstance();
	static {
		formatter.setMinimumFractionDigits(3);
		formatter.setMaximumFractionDigits(6);
		formatter.setMaximumIntegerDigits(3);
		formatter.setMinimumIntegerDigits(0);
	}
	private LocationClient client;
	private LocationCallback listener = null;
	public LocationHelper(final Context context, final LocationCallback callback) {
		client = new LocationClient(context);
		client.registerLocationListener(this);
		// GPS on, bd09ll coordinates, a new fix every 5000 ms, and up to 5 POIs within 1000 with
		// extra info.
		final LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5 * 1000);
		option.setPoiNumber(5);
		option.setPoiDistance(1000);
		option.setPoiExtraInfo(true);
		client.setLocOption(option);
		listener = callback;
	}
	public static String formatCoordinate(final double coordinate) {
		return formatter.format(coordinate);
	}
	
	public static String getCoordType() {
		return "B";
	}
	
	/**
	 * 开始定位.
	 */
	public final void startLocating() {
		client.start();
		client.requestPoi();
	}
	
	/**
	 * 停止定位.
	 */
	public final void stopLocating() {
		client.stop();
	}
	
	/**
	 * 判定是否已经有定位信息.
	 * 
	 * @return true 有位置, false 还未
	 */
	public final boolean hasLocation() {
		return (client != null && client.getLastKnownLocation() != null);
	}
	
	/**
	 * 获得最新的位置信息.
	 * 
	 * @return 最新的位置信息
	 */
	public final BDLocation getLastLocation() {
		return (client == null) ? null : client.getLastKnownLocation();
	}
	
	/**
	 * 判断定位是否已经开始.
	 */
	public final boolean isStarted() {
		return (client != null) ? client.isStarted() : false;
	}
	
	@Override
	public final void onReceiveLocation(final BDLocation loc) {
		// Null fixes are dropped; otherwise the callback, if one was given, gets longitude before
		// latitude.
		if (loc != null) {
			final StringBuilder sb = new StringBuilder();
			sb.append("onReceiveLocation: ").append(loc.getAddrStr())
					.append("/").append(loc.getLocType()).append("//")
					.append(loc.getLatitude()).append("/")
					.append(loc.getLongitude());
			final String msg = sb.toString();
			if (this.listener != null) {

				this.listener
						.onLocation(loc.getLongitude(), loc.getLatitude());
			}
		}
	}
	
	@Override
	public final void onReceivePoi(final BDLocation loc) {
		final StringBuilder sb = new StringBuilder();
		sb.append("onReceivePoi loc:").append(loc);
	}
	
}
