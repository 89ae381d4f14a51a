/*
 * A food row in a list: it shows the food's name and description, loads its picture on demand
 * through a FoodPictureHolder, and reports taps on the whole row to a FoodClickListener. bindViews
 * must run once after inflation, before setFoodHolder, because setFoodHolder writes into the child
 * views. An image loader uses matchesPicture, isImageLoaded and loadImage to fill in the picture
 * after each rebind.
 */
package com.eltatec.meishi.restaurant;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.food.FoodPictureHolder;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.ImageLoadable;

public class RestFoodListItemView extends LinearLayout implements android.view.View.OnClickListener, ImageLoadable
{
    private Food food;
    private FoodPictureHolder foodHolder;
    // row item's index within the adapter
    private int position = -1;
    private ImageView foodImage;
    private TextView foodName;
    private TextView foodDescription;

    private FoodClickListener listener = null;

    private boolean imageLoaded = false;

    public RestFoodListItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    public final void bindViews()
    {
        this.foodImage = (ImageView) findViewById(R.id.foodimage);
        this.foodName = (TextView) findViewById(R.id.foodname);
        this.foodDescription = (TextView) findViewById(R.id.description);

        // The whole row is the click target.
        setOnClickListener(this);
    }

    public final void setPosition(final int position)
    {
        this.position = position;
    }

    /**
     * Rebinding resets the loaded flag and clears the old picture, so a reused row does not show
     * the previous food's image before loadImage runs.
     */
    public final void setFoodHolder(final FoodPictureHolder foodHolder)
    {
        if (foodHolder == null)
        {
            food = null;
            this.foodHolder = null;
        }
        else
        {
            food = foodHolder.getFood();
            this.foodHolder = foodHolder;
        }

        this.imageLoaded = false;
        foodImage.setImageDrawable(null);

        // The text is updated only when both the food and the holder are set.
        if (this.food != null && this.foodHolder != null)
        {
            foodName.setText(food.getName());
            foodDescription.setText(food.getDescription());
        }
    }

    public final void setListener(final FoodClickListener l)
    {
        this.listener = l;
    }

    @Override
    public final boolean matchesPicture(final String url, final int quality)
    {
        // The quality must equal the current cache quality, so a picture loaded at another quality
        // does not match.
        return this.food != null && quality == CacheConfig.getInstance().getQuality() && url.equals(this.food.getPicture());
    }

    @Override
    public final int getPosition()
    {
        return this.position;
    }

    @Override
    public final void loadImage()
    {
        // Set even when there is no holder, so isImageLoaded stays true until the next
        // setFoodHolder.
        this.imageLoaded = true;
        if (this.foodHolder != null)
        {
            this.foodHolder.loadBitmap();
            final Bitmap bitmap = this.foodHolder.getBitmap();
            // A missing bitmap leaves the picture that setFoodHolder cleared.
            if (bitmap != null)
            {
                foodImage.setImageBitmap(bitmap);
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
            // Every click goes to the listener with the clicked view and the bound food, which may
            // be null.
            default:
                if (this.listener != null)
                {
                    listener.onFoodClick(v, food);
                }
                break;
        }
    }

}
