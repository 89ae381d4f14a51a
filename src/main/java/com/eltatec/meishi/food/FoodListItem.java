/*
 * Holds the food picture and the provider picture for one row of the food list. loadImages fetches
 * only slots that are still null, and releaseImages recycles and nulls both, so the next
 * loadImages fetches again.
 */
package com.eltatec.meishi.food;

import android.graphics.Bitmap;

import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.util.ImageLoader;

public final class FoodListItem
{
	private Food food = null;
	private Bitmap bitmap = null;
	private Bitmap providerBitmap = null;

	/**
	 * A null or empty path gives null without calling ImageLoader.
	 */
	private static Bitmap loadBitmap(String urlpath)
	{
		Bitmap bmp = null;

		if (urlpath != null && urlpath.length() != 0)
		{
			bmp = ImageLoader.loadBitmap(urlpath);
		}

		return bmp;
	}

	private static void recycleBitmap(Bitmap bmp)
	{
		if (bmp != null)
		{
			bmp.recycle();
		}
	}

	public FoodListItem(Food food)
	{
		this.food = food;
	}

	public final Food getFood()
	{
		return this.food;
	}
	
	public final Bitmap getBitmap()
	{
		return this.bitmap;
	}
	
	/**
	 * Only null slots are fetched, so repeated calls reuse loaded bitmaps.
	 */
	public final void loadImages()
	{
		if (this.food != null)
		{
			if (this.bitmap == null)
			{
				String picture = this.food.getPicture();
				this.bitmap = loadBitmap(picture);
			}
			if (this.providerBitmap == null)
			{
				String providerPicture = this.food.getProviderPicture();
				this.providerBitmap = loadBitmap(providerPicture);
			}
		}
	}
	
	/**
	 * Nulling after recycling keeps getBitmap from returning a recycled bitmap.
	 */
	public final void releaseImages()
	{
		recycleBitmap(this.bitmap);
		this.bitmap = null;
		recycleBitmap(this.providerBitmap);
		this.providerBitmap = null;
	}
}
