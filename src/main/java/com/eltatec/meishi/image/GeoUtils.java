/*
 * Computes the great-circle distance in meters between two points given as longitude and latitude
 * on a sphere.
 */
package com.eltatec.meishi.image;

/**
 * 经纬度计算.
 */
public final class GeoUtils {
	private static final double EARTH_RADIUS = 6378137.0;

	private GeoUtils() {
	}

	/**
	 * 两点间的距离(米).
	 */
	public static double getDistance(final double lng1, final double lat1, final double lng2, final double lat2) {
		final double radLat1 = Math.toRadians(lat1);
		final double radLat2 = Math.toRadians(lat2);
		final double a = radLat1 - radLat2;
		final double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula; for example, two points on the equator one degree of longitude apart
		// give s ≈ 0.017453 radians, about 111319 meters.
		final double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
