package com.eltatec.meishi.restaurant;

import android.graphics.Bitmap;

import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.util.ImageLoader;

public final class RestaurantImage
{
    private Restaurant restaurant = null;
    private Bitmap bitmap = null;

    public RestaurantImage(final Restaurant restaurant)
    {
        this.restaurant = restaurant;
    }

    public final Restaurant getRestaurant()
    {
        return this.restaurant;
    }

    public final Bitmap getBitmap()
    {
        return this.bitmap;
    }

    public final void loadBitmap()
    {
        if (this.restaurant != null && this.bitmap == null)
        {
            final String picture = this.restaurant.getPicture();
            if (picture != null && picture.length() != 0)
            {
                this.bitmap = ImageLoader.loadBitmap(picture);
            }
        }
    }

    public final void releaseBitmap()
    {
        if (this.bitmap != null)
        {
            this.bitmap.recycle();
        }
        this.bitmap = null;
    }
}
