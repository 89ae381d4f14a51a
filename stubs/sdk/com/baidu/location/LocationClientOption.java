/*
 * Stand-in for Baidu Location SDK's LocationClientOption: the settings a LocationClient runs with.
 * Only the GPS switch and the scan span change what the stand-in does; the coordinate type and
 * the POI settings are kept but not used (no coordinate conversion, no POI search).
 */
package com.baidu.location;

public final class LocationClientOption {
	boolean openGps = false;
	String coorType = null;
	int scanSpan = 0;
	int poiNumber = 0;
	float poiDistance = 0;
	boolean poiExtraInfo = false;

	public LocationClientOption() {
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes while started; 0 or less means one fix per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setPoiDistance(float poiDistance) {
		this.poiDistance = poiDistance;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}
}
