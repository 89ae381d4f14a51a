package com.eltatec.meishi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import com.eltatec.meishi.params.CacheConfig;

/**
 * 从缓存目录解码已下载的图片.
 */
public final class ImageLoader {
	private ImageLoader() {
	}

	/**
	 * The cache file of a picture at a size class.
	 */
	public static File getCacheFile(final String picture, final int size) {
		return new File(CacheConfig.getInstance().getCacheDir(), picture + "_" + size);
	}

	/**
	 * Thumbnail or avatar (quality size class), or null when not downloaded.
	 */
	public static Bitmap loadBitmap(final String picture) {
		return decode(getCacheFile(picture, CacheConfig.getInstance().getQuality()));
	}

	/**
	 * Large food picture (bitmap size class), or null when not downloaded.
	 */
	public static Bitmap loadPictureBitmap(final String picture) {
		return decode(getCacheFile(picture, CacheConfig.getInstance().getBitmapSize()));
	}

	private static Bitmap decode(final File file) {
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
