/*
 * Holds a single food picture that loadBitmap fetches only when it is missing and releaseBitmap
 * recycles and clears. An empty or null picture path leaves it null.
 */
package com.eltatec.meishi.food;

import android.graphics.Bitmap;

import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.util.ImageLoader;

public final class FoodPictureHolder
{
	private Food food = null;
	private Bitmap bitmap = null;

	public FoodPictureHolder(Food food)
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
	 * Fetches only when no bitmap is held; an empty or null path stores null.
	 */
	public final void loadBitmap()
	{
		if (this.food != null)
		{
			if (this.bitmap == null)
			{
				String picture = this.food.getPicture();
				if (picture != null && picture.length() != 0)
				{
					this.bitmap = ImageLoader.loadBitmap(picture);
				}
				else
				{
					this.bitmap = null;
				}
			}
		}
	}

	/**
	 * Nulling afterwards makes the next loadBitmap fetch again.
	 */
	public final void releaseBitmap()
	{
		if (this.bitmap != null)
		{
			this.bitmap.recycle();
		}
		this.bitmap = null;
	}
}
