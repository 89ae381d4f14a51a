/*
 * Stand-in for Baidu Location SDK's BDLocation: one fix taken from the device's own Android
 * location. The coordinates are passed through as the device gives them (no conversion to the
 * bd09ll frame) and there is no reverse-geocoded address.
 * Location types: 61 = fix from GPS, 161 = fix from the network.
 */
package com.baidu.location;

public final class BDLocation {
	private final double latitude;
	private final double longitude;
	private final int locType;

	BDLocation(double latitude, double longitude, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** No address lookup is done, so there is never an address. */
	public String getAddrStr() {
		return null;
	}

	public int getLocType() {
		return locType;
	}

	@Override
	public String toString() {
		return "BDLocation[" + latitude + "," + longitude + " type " + locType + "]";
	}
}
