/*
 * Sets up process-wide state at start: the app version and any saved login go into the CacheConfig
 * singleton, two separate ApiClient instances are built on the same server URL, and the Baidu map
 * manager is initialised. Other code reaches the clients through getService and
 * getSecondaryService.
 */
package com.eltatec.meishi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.mapapi.BMapManager;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.util.Logger;

/**
 * 应用程序: 持有服务器连接, 启动时恢复版本和登录信息.
 */
public class ClientApp extends Application {
	private ApiClient service;
	private ApiClient secondaryService;

	@Override
	public void onCreate() {
		super.onCreate();
		final CacheConfig config = CacheConfig.getInstance();
		try {
			config.setAppVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(e.getMessage(), e);
		}
		final SharedPreferences sp = getSharedPreferences("meishi", Context.MODE_PRIVATE);
		// The login is restored only when a username was saved. The access key is read under the
		// same condition, so a key saved without a username is ignored.
		if (sp.contains("username")) {
			config.setUsername(sp.getString("username", null));
			config.setAccessKey(sp.getString("user_access_key", null));
		}
		service = new ApiClient(getString(R.string.server_url), this);
		secondaryService = new ApiClient(getString(R.string.server_url), this);
		new BMapManager(this).init("YOUR_BAIDU_MAP_KEY", new ApiLogListener());
	}

	public ApiClient getService() {
		return service;
	}

	public ApiClient getSecondaryService() {
		return secondaryService;
	}

	/**
	 * 设备信息, 作为system_info参数.
	 */
	public String getSystemInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
	}
}
