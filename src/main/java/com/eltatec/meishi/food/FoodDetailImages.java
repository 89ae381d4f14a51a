/*
 * Holds the bitmaps for a food detail header: the food picture, the provider picture and one
 * avatar per fan. loadImages fetches what is missing through ImageLoader, and releaseImages
 * recycles and nulls everything, so the next loadImages fetches it again. setUsers decides how
 * many fan avatars are loaded, so it has to be called before loadImages for them to appear.
 */
package com.eltatec.meishi.food;

import android.graphics.Bitmap;

import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.util.ImageLoader;

import java.util.List;

public final class FoodDetailImages
{
	private Food food = null;
	private List users = null;
	private Bitmap bitmap = null;
	private Bitmap providerBitmap = null;
	private Bitmap[] userBitmaps = null;

	/**
	 * Gives null for a null or empty path without calling ImageLoader.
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

	public FoodDetailImages(Food food)
	{
		this.food = food;
	}

	/**
	 * Gives null before the fans are loaded or for a position outside the avatar array.
	 */
	public final Bitmap getUserBitmap(int pos)
	{
		if (userBitmaps != null && pos >= 0 && pos < userBitmaps.length)
		{
			return userBitmaps[pos];
		}
		else
		{
			return null;
		}
	}

	public final Food getFood()
	{
		return this.food;
	}

	public final void setUsers(List users)
	{
		this.users = users;
	}

	public final List getUsers()
	{
		return this.users;
	}

	public final Bitmap getBitmap()
	{
		return this.bitmap;
	}

	public final Bitmap getProviderBitmap()
	{
		return this.providerBitmap;
	}

	/**
	 * The food and provider pictures are fetched only when their slot is null, so repeated calls
	 * reuse them. The food picture goes through loadPictureBitmap and the others through
	 * loadBitmap.
	 */
	public final void loadImages()
	{
		if (this.food != null)
		{
			// 加载菜肴图片
			if (this.bitmap == null)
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
			// 加载商家图片
			if (this.providerBitmap == null)
			{
				String providerPicture = this.food.getProviderPicture();
				this.providerBitmap = loadBitmap(providerPicture);
			}

			if (this.users != null)
			{
				// The array is sized from the users list the first time and then reused, while
				// every call reloads each fan avatar.
				if (this.userBitmaps == null)
				{
					this.userBitmaps = new Bitmap[this.users.size()];
				}
				for (int i = 0; i < this.users.size(); i++)
				{
					User user = (User) this.users.get(i);
					this.userBitmaps[i] = loadBitmap(user.getPicture());
				}
			}
		}
	}

	/**
	 * Each bitmap is recycled and then nulled, so that the getters and loadImages see an empty
	 * slot rather than a recycled bitmap.
	 */
	public final void releaseImages()
	{
		recycleBitmap(this.bitmap);
		this.bitmap = null;
		recycleBitmap(this.providerBitmap);
		this.providerBitmap = null;
		if (userBitmaps != null)
		{
			for (int i = 0; i < this.userBitmaps.length; i++)
			{
				recycleBitmap(this.userBitmaps[i]);
				this.userBitmaps[i] = null;
			}
			this.userBitmaps = null;
		}
	}
}
