/*
 * Receives each position fix, longitude first and latitude second.
 */
package com.eltatec.meishi.util;

/**
 * 位置回调接口.
 */
public interface LocationCallback {
	
	void onLocation(double longitude, double latitude);
}
