package com.eltatec.meishi.food;

/**
 * 
 * @描述: 图片缓存清理接口<br>
 */
public interface ImageClearListener
{
	void clearImages();
}
