package com.eltatec.meishi.restaurant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.view.ImageCacheable;
import com.eltatec.meishi.view.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public final class RestaurantAdapter extends BaseAdapter implements ImageCacheable
{
    private LayoutInflater inflater = null;
    // 滚动到底时加载下一页
    private LoadMoreListener loadingListener = null;
    private RestaurantListener restaurantListener = null;
    // 显示项
    private List<RestaurantImage> items = new ArrayList<RestaurantImage>();
    // 记录总数
    private int count = 0;

    public RestaurantAdapter(final Context context)
    {
        super();
        this.inflater = LayoutInflater.from(context);
    }

    public final void setRestaurantListener(final RestaurantListener listener)
    {
        this.restaurantListener = listener;
    }

    public final void setLoadingListener(final LoadMoreListener listener)
    {
        this.loadingListener = listener;
    }

    public final void setCount(final int count)
    {
        this.count = count;
    }

    public final void addRestaurants(final List restaurants)
    {
        for (int i = 0; i < restaurants.size(); i++)
        {
            this.items.add(new RestaurantImage((Restaurant) restaurants.get(i)));
        }
    }

    public final boolean hasMore()
    {
        return this.count > this.items.size();
    }

    public final void reset()
    {
        clearAllImages();
        this.items.clear();
        this.count = 0;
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
        // 还有更多时多一行, 显示时加载下一页
        return hasMore() ? this.items.size() + 1 : this.items.size();
    }

    @Override
    public final Object getItem(final int position)
    {
        return position < this.items.size() ? this.items.get(position).getRestaurant() : null;
    }

    @Override
    public final long getItemId(final int position)
    {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final RestListView view = (RestListView) this.inflater.inflate(R.layout.restlistitem, null);
        view.setPosition(position);
        if (position < this.items.size())
        {
            view.bindViews();
            view.setListener(this.restaurantListener);
            view.setRestaurantHolder(this.items.get(position));
        }
        else
        {
            this.loadingListener.onLoadMore();
        }
        return view;
    }
}
