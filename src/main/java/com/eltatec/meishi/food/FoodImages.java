/*
 * Holds the food picture and the provider picture for one food. loadImages fetches a bitmap when
 * its slot is empty or its bitmap has been recycled, so it can be called again after releaseImages
 * or after an outside recycle. A null or empty picture path leaves the slot null.
 */
package com.eltatec.meishi.food;

import android.graphics.Bitmap;

import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.util.ImageLoader;

public final class FoodImages
{
	private Food food = null;
	private Bitmap bitmap = null;
	private Bitmap providerBitmap = null;

	private static void recycleBitmap(Bitmap bmp)
	{
		if (bmp != null)
		{
			bmp.recycle();
		}
	}
	
	public FoodImages(Food food)
	{
		this.food = food;
	}

	public final Food getFood()
	{
		return this.food;
	}
	
	public final Bitmap getProviderBitmap()
	{
		return this.providerBitmap;
	}

	public final Bitmap getBitmap()
	{
		return this.bitmap;
	}
	
	/**
	 * Each slot is refilled only when it is null or recycled. An empty path stores null rather
	 * than calling ImageLoader.
	 */
	public final void loadImages()
	{
		if (this.food != null)
		{
			// 加载菜肴图片
			if (this.bitmap == null || this.bitmap.isRecycled())
			{
				String picture = this.food.getPicture();
				if (picture != null && picture.length() != 0)
				{
					this.bitmap = ImageLoader.loadPictureBitmap(picture);
				}
				else
				{
					this.bitmap = null;
				}
			}
			if (this.providerBitmap == null || this.providerBitmap.isRecycled())
			{
				String providerPicture = this.food.getProviderPicture();
				if (providerPicture != null && providerPicture.length() != 0)
				{
					this.providerBitmap = ImageLoader.loadBitmap(providerPicture);
				}
				else
				{
					this.providerBitmap = null;
				}
			}
		}
	}

	/**
	 * Recycles both bitmaps and then nulls them, so that getters return null until the next
	 * loadImages.
	 */
	public final void releaseImages()
	{
		recycleBitmap(this.bitmap);
		this.bitmap = null;
		recycleBitmap(this.providerBitmap);
		this.providerBitmap = null;
	}
}
