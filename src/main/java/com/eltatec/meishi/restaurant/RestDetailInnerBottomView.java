/*
 * A footer row whose "more food" text forwards taps to a FooterListener's onLoadMore. It
 * implements ImageLoadable with no effect: it matches no picture, loads nothing and reports not
 * loaded. Its position stays -1, since nothing in this class sets it.
 */
package com.eltatec.meishi.restaurant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatec.meishi.R;
import com.eltatec.meishi.view.ImageLoadable;

public class RestDetailInnerBottomView extends LinearLayout implements android.view.View.OnClickListener, ImageLoadable
{
    private FooterListener listener;

    private int position = -1;

    private TextView moreFoodView;

    public RestDetailInnerBottomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void bindViews()
    {
        this.moreFoodView = (TextView) findViewById(R.id.morefood);

        // setListener must have been called before the first tap, because onClick calls the
        // listener directly.
        this.moreFoodView.setOnClickListener(this);
    }

    public final void setListener(final FooterListener l)
    {
        this.listener = l;
    }

    @Override
    public final boolean matchesPicture(final String url, final int quality)
    {
        return false;
    }

    @Override
    public final int getPosition()
    {
        return position;
    }

    @Override
    public final void loadImage()
    {
    }

    @Override
    public final boolean isImageLoaded()
    {
        return false;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Only the morefood id is handled; taps on other ids do nothing.
            case R.id.morefood:
                listener.onLoadMore();
                break;
        }
    }

}
