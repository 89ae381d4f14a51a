/*
 * Stand-in for Baidu Location SDK's BDLocationListener: what a LocationClient reports fixes to,
 * onReceiveLocation for each fix while started, onReceivePoi for a requestPoi.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
