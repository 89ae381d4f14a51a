/*
 * A picture cell for one restaurant photo, filled on demand through a PictureImage holder.
 * bindViews finds the image view, and setHolder records the photo and its holder. An image loader
 * then uses matchesPicture and loadImage to show the bitmap.
 */
package com.eltatec.meishi.restaurant;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.RestPic;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.ImageLoadable;

public class RestPicView extends LinearLayout implements ImageLoadable
{
    private RestPic pic;
    private PictureImage holder;
    // row item's index within the adapter
    private int position = -1;
    private ImageView picImage;

    private boolean imageLoaded = false;

    public RestPicView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void bindViews()
    {
        this.picImage = (ImageView) findViewById(R.id.restpicwithborder);
    }

    public final void setPosition(final int position)
    {
        this.position = position;
    }

    /**
     * Only stores the photo and the holder; the image view changes only in loadImage.
     */
    public final void setHolder(final PictureImage holder)
    {
        if (holder == null)
        {
            pic = null;
            this.holder = null;
        }
        else
        {
            pic = holder.getPicture();
            this.holder = holder;
        }
    }

    @Override
    public final boolean matchesPicture(final String url, final int quality)
    {
        // Matches only at the current cache quality and only the bound photo's URL.
        return pic != null && quality == CacheConfig.getInstance().getQuality() && pic.getPicture().equals(url);
    }

    @Override
    public final int getPosition()
    {
        return position;
    }

    @Override
    public final void loadImage()
    {
        // Set before the holder check, so it reads true after any call.
        imageLoaded = true;
        if (this.holder != null)
        {
            holder.loadBitmap();
            final Bitmap bitmap = holder.getBitmap();
            // A null bitmap leaves the image view unchanged.
            if (bitmap != null)
            {
                picImage.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public final boolean isImageLoaded()
    {
        return imageLoaded;
    }

}
