/*
 * Stand-in for Baidu Map SDK's BMapManager: the map engine an app initialises once with its key.
 * There is no key server to ask, so any non-empty key is taken; an empty one is refused with
 * permission code 300 as the real engine reports a bad key.
 */
package com.baidu.mapapi;

import android.content.Context;

public final class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		if (key == null || key.length() == 0) {
			if (listener != null) {
				listener.onGetPermissionState(300);
			}
			return false;
		}
		return true;
	}
}
