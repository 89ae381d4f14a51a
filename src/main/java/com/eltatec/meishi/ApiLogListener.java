/*
 * Receives the map library's network and permission callbacks and only writes their error codes to
 * the log under the RIT_MS tag.
 */
package com.eltatec.meishi;

import android.util.Log;

import com.baidu.mapapi.MKGeneralListener;

final class ApiLogListener implements MKGeneralListener {

	@Override
	public final void onGetNetworkState(int error) {
		
		Log.e("RIT_MS", "onGetNetworkState->" + error);
	}

	@Override
	public final void onGetPermissionState(int error) {
		
		// 300 signals that the map key was refused
		if (error == 300)
			Log.e("RIT_MS", "onGetPermissionState->ERROR_PERMISSION_DENIED," + error);
		else
			Log.e("RIT_MS", "onGetPermissionState->" + error);
	}
}
