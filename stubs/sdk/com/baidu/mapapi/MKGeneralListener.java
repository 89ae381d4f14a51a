/*
 * Stand-in for Baidu Map SDK's MKGeneralListener: told by BMapManager.init about network and
 * permission (map key) problems. 300 = key refused.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
