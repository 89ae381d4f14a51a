package com.eltatec.meishi.view;

/**
 * 能释放图片缓存的适配器.
 */
public interface ImageCacheable {
	/** 释放某一行的图片 */
	void clearImageCache(int position);

	/** 释放所有行的图片 */
	void clearAllImages();
}
