package com.eltatec.meishi.restaurant;

import android.graphics.Bitmap;

import com.eltatec.meishi.data.RestPic;
import com.eltatec.meishi.util.ImageLoader;

public final class PictureImage
{
    private RestPic picture = null;
    private Bitmap bitmap = null;

    public PictureImage(final RestPic picture)
    {
        this.picture = picture;
    }

    public final RestPic getPicture()
    {
        return this.picture;
    }

    public final Bitmap getBitmap()
    {
        return this.bitmap;
    }

    public final void loadBitmap()
    {
        if (this.picture != null && this.bitmap == null)
        {
            final String url = this.picture.getPicture();
            if (url != null && url.length() != 0)
            {
                this.bitmap = ImageLoader.loadBitmap(url);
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
