/*
 * Keeps process-wide settings and login state in one eagerly created instance: credentials, app
 * version, timeout, image size tiers and the cache directory tree. getParams builds the username,
 * access key and version map from the current state, and DatabaseHelper uses the username to find
 * the stored user. setCacheDir has to run before the camera and upload paths or the cleanup
 * methods mean anything, because they are all built on cacheDir, which starts empty.
 */
package com.eltatec.meishi.params;

import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地缓存配置和状态相关类.
 */
public final class CacheConfig {
	private static CacheConfig instance = new CacheConfig();
	
	private boolean debug;//是否调试模式
	
	private int quality = 72;//质量
	
	private int bitmapSize = 480;
		
	private int bitmapOffset = 0;
	
	private String username = null; //用户名
	private String accessKey = null;
	private int timeout = 0;
	
	/** 目前状态. */
	private byte state = 0;
	
	private String appVersion = null;
	
	private String cacheDir = "";
	
	private int foodOffset = 0;
	
	private CacheConfig() {
		// singleton
	}
	
	public static CacheConfig getInstance() {
		return instance;
	}
	
	/**
	 * Makes sure dir is a directory. A plain file already at that path is deleted and replaced by
	 * a directory, and a failed mkdirs is only logged, never thrown.
	 */
	private static void ensureDirectory(final String dir) {
		final File dirFile = new File(dir);
		if (dirFile.exists()) {
			if (!dirFile.isDirectory()) {
				dirFile.delete();
				if (!dirFile.mkdirs()) {
					Log.e("RIT_MS", "Failed to make directory " + dir);
				}
			}
		} else {
			if (!dirFile.mkdirs()) {
				Log.e("RIT_MS", "Failed to make directory " + dir);
			}
		}
	}
	
	/**
	 * Deletes only the plain files directly inside the upload directory; subdirectories and their
	 * contents stay.
	 */
	public static void clearUploads() {
		final File dirFile = new File(getInstance().getUploadDir());
		if (dirFile.exists() && dirFile.isDirectory()) {
			final File[] files = dirFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				final File file = files[i];
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}
	
	/**
	 * 设置连接超时.
	 * 
	 * @param timeout 连接超时
	 */
	public final void setTimeout(final int timeout) {
		this.timeout = timeout;
	}


	/**
	 * 设置用户名.
	 * 
	 * @param username new username
	 */
	public final void setUsername(final String username) {
		this.username = username;
	}
	
	/**
	 * 设置调试状态.
	 * 
	 * @param debug true: debug mode, false: release mode
	 */
	public final void setDebug(final boolean debug) {
		this.debug = debug;
	}
	
	/**
	 * Null maps to an empty string, so callers see "" after logout; isLoggedIn reads the field
	 * itself.
	 */
	public final String getUsername() {
		return (this.username == null) ? "" : this.username;
	}
	
	/**
	 * Picks a tier from the screen's long side. For example, 400 falls in the 320 tier and sets
	 * bitmapSize 320, foodOffset 20 and bitmapOffset 40; anything under 240 gets the 120 tier.
	 */
	public final void setBitmapSize(final int screenLongSide) {
		if (screenLongSide >= 480) {
			this.bitmapSize = 480;
			foodOffset = 28;
			this.bitmapOffset = 60;
		} else if (screenLongSide >= 320) {
			this.bitmapSize = 320;
			foodOffset = 20;
			this.bitmapOffset = 40;
		} else if (screenLongSide >= 240) {
			this.bitmapSize = 240;
			foodOffset = 28;
			this.bitmapOffset = 20;
		} else {
			this.bitmapSize = 120;
			foodOffset = 15;
			this.bitmapOffset = 10;
		}
	}
	
	/**
	 * 设置访问密钥.
	 * 
	 * @param key Access Key
	 */
	public final void setAccessKey(final String key) {
		this.accessKey = key;
	}
			
	/**
	 * 设置App版本号.
	 * 
	 * @param version version name
	 */
	public final void setAppVersion(final String version) {
		this.appVersion = version;
	}
	
	public final boolean isLoggedIn() {
		// Both username and access key must be set; either one alone counts as logged out.
		return (this.username != null && this.accessKey != null);
	}

	
	public final String getAccessKey() {
		return (this.accessKey == null) ? "" : this.accessKey;
	}
	
	/**
	 * cacheDir is joined to "camera" and "upload" with no separator, so it needs a trailing one:
	 * "/x/cache/" gives "/x/cache/camera/", but "/x/cache" would give "/x/cachecamera/".
	 */
	public final void setCacheDir(final String dir) {
		this.cacheDir = dir;

		ensureDirectory(dir);
		ensureDirectory(getCameraDir());
		ensureDirectory(getUploadDir());
	}
	
	/**
	 * 获取请求参数映射表.
	 * 
	 * @return 请求参数映射表
	 */
	public final Map getParams() {
		final Map params = new HashMap();
		params.put("username", getUsername());
		params.put("access_key", getAccessKey());
		// Unlike the two credentials, the version goes in as it is and may be null.
		params.put("version", appVersion);
		return params;
	}
	
	/**
	 * 切换状态到logout, 登出.
	 */
	public final void logout() {
		this.username = null;
		this.accessKey = null;
	}
	
	/**
	 * 重置状态.
	 */
	public final void resetState() {
		this.state = 0;
	}
	
	public final String getAppVersion() {
		return this.appVersion;
	}
		
	public final int getQuality() {
		return this.quality;
	}
	
	public final boolean isDebug() {
		return this.debug;
	}
	
	public final int getTimeout() {
		// An unset timeout of 0 reads as 1000.
		return (this.timeout == 0) ? 1000 : this.timeout;
	}

	
	public final int getBitmapSize() {
		return bitmapSize;
	}
	
	public final int getBitmapOffset() {
		return bitmapOffset;
	}

	public final String getCacheDir() {
		return cacheDir;
	}

	public final String getCameraDir() {
		return new StringBuilder(String.valueOf(cacheDir)).append("camera")
				.append(File.separator).toString();
	}

	/**
	 * 获取上传文件的缓存目录.
	 * 
	 * @return 上传文件的缓存目录
	 */
	public final String getUploadDir() {
		return new StringBuilder(String.valueOf(cacheDir)).append("upload")
				.append(File.separator).toString();
	}
	
	/**
	 * 清除过期的缓存文件.
	 */
	public final void clearExpired() {
		// Scans only the top-level files of cacheDir. Files ending in .tmp go regardless of age;
		// other files go when they are older than 72 hours (259,200,000 ms) or stamped later than
		// now.
		final long now = (new Date()).getTime();
		final File dirFile = new File(cacheDir);
		if (dirFile.exists() && dirFile.isDirectory()) {
			final File[] files = dirFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				final File file = files[i];
				if (file.isFile()) {
					if (file.getName().endsWith(".tmp")) {
						file.delete();
					} else {
						final long lastModified = file.lastModified();
						if (now < lastModified || (now - lastModified) > (72 * 60 * 60 * 1000)) {
							file.delete();
						}
					}
				}
			}
		}
	}
}
