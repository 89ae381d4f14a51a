package com.eltatec.meishi.restaurant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.RestPic;
import com.eltatec.meishi.view.ImageCacheable;

import java.util.ArrayList;
import java.util.List;

public final class PictureAdapter extends BaseAdapter implements ImageCacheable
{
    private LayoutInflater inflater = null;
    private List<PictureImage> items = new ArrayList<PictureImage>();

    public PictureAdapter(final Context context)
    {
        super();
        this.inflater = LayoutInflater.from(context);
    }

    // 餐厅图片不分页, 每次取回的是全部图片, 替换原有的
    public final void addItems(final List pictures)
    {
        clearAllImages();
        this.items.clear();
        for (int i = 0; i < pictures.size(); i++)
        {
            this.items.add(new PictureImage((RestPic) pictures.get(i)));
        }
    }

    @Override
    public final void clearImageCache(final int position)
    {
        if (position >= 0 && position < this.items.size())
        {
            this.items.get(position).releaseBitmap();
        }
    }

    @Override
    public final void clearAllImages()
    {
        for (int i = 0; i < this.items.size(); i++)
        {
            this.items.get(i).releaseBitmap();
        }
    }

    @Override
    public final int getCount()
    {
        return this.items.size();
    }

    @Override
    public final Object getItem(final int position)
    {
        return this.items.get(position).getPicture();
    }

    @Override
    public final long getItemId(final int position)
    {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final RestPicView view = (RestPicView) this.inflater.inflate(R.layout.restpicitem, null);
        view.bindViews();
        view.setPosition(position);
        view.setHolder(this.items.get(position));
        return view;
    }
}
