/*
 * A restaurant row in a list: it shows the name and address, loads the picture through a
 * RestaurantImage holder when an image loader asks, and opens the restaurant screen when the row
 * is tapped. bindViews must run after inflation and before setRestaurantHolder, which writes into
 * the child views. Each rebind resets the loaded flag and clears the picture, and matchesPicture
 * checks a URL and quality against the bound restaurant.
 */
package com.eltatec.meishi.restaurant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatec.meishi.R;
import com.eltatec.meishi.RestaurantUI;
import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.ImageLoadable;

public class RestListView extends LinearLayout implements android.view.View.OnClickListener, ImageLoadable
{
    private Restaurant restaurant;
    private RestaurantImage restaurantHolder;
    // row item's index within the adapter
    private int position = -1;
    private ImageView restaurantImage;
    private TextView restaurantName;
    private TextView restaurantAddress;

    private RestaurantListener listener = null;

    private boolean imageLoaded = false;

    public RestListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void bindViews()
    {
        this.restaurantImage = (ImageView) findViewById(R.id.restaurantimage);
        this.restaurantName = (TextView) findViewById(R.id.restaurantname);
        this.restaurantAddress = (TextView) findViewById(R.id.address);

        setOnClickListener(this);
    }

    public final void setPosition(final int position)
    {
        this.position = position;
    }

    /**
     * A null holder clears the bound restaurant; the text views are written only when a restaurant
     * is bound.
     */
    public final void setRestaurantHolder(final RestaurantImage restaurantHolder)
    {
        if (restaurantHolder == null)
        {
            restaurant = null;
            this.restaurantHolder = null;
        }
        else
        {
            restaurant = restaurantHolder.getRestaurant();
            this.restaurantHolder = restaurantHolder;
        }

        // Reset so a recycled row loads its own picture and does not show the previous one in the
        // meantime.
        this.imageLoaded = false;
        restaurantImage.setImageDrawable(null);

        if (this.restaurant != null && this.restaurantHolder != null)
        {
            restaurantName.setText(restaurant.getName());
            restaurantAddress.setText(restaurant.getAddress());
        }
    }

    public final void setListener(final RestaurantListener l)
    {
        this.listener = l;
    }

    @Override
    public final boolean matchesPicture(final String url, final int quality)
    {
        // For example, with a cache quality of 2, a request for this restaurant's picture URL at
        // quality 1 does not match.
        return this.restaurant != null && quality == CacheConfig.getInstance().getQuality() && url.equals(this.restaurant.getPicture());
    }

    @Override
    public final int getPosition()
    {
        return this.position;
    }

    @Override
    public final void loadImage()
    {
        // Set before the holder check, so a row with no holder still counts as loaded until it is
        // rebound.
        this.imageLoaded = true;
        if (this.restaurantHolder != null)
        {
            this.restaurantHolder.loadBitmap();
            final Bitmap bitmap = this.restaurantHolder.getBitmap();
            if (bitmap != null)
            {
                restaurantImage.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public final boolean isImageLoaded()
    {
        return this.imageLoaded;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            default:
                // Opens the restaurant screen for the bound restaurant; every click id takes this
                // path.
                Intent intent = RestaurantUI.newIntent(getContext(), restaurant);
                getContext().startActivity(intent);
                break;
        }
    }

}
