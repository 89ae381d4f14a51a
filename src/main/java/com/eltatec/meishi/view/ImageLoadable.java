package com.eltatec.meishi.view;

/**
 * 能显示下载图片的列表行/页面视图.
 */
public interface ImageLoadable {
	/** 从缓存中读取并显示本行的图片 */
	void loadImage();

	/** loadImage 是否已经执行过 */
	boolean isImageLoaded();

	/** 本行是否显示该图片(地址, 尺寸类别) */
	boolean matchesPicture(String path, int quality);

	/** 本行在适配器中的位置 */
	int getPosition();
}
