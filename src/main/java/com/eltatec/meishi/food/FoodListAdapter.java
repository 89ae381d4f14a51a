/*
 * Feeds a paged list of foods. foods holds the data and items holds a FoodListItem for each food
 * at the same index, which owns that row's bitmaps. If the server total exceeds the loaded count,
 * one extra row is shown, and drawing it calls onLoadMore to fetch the next page. The
 * ImageCacheable methods release bitmaps by position or all together.
 */
package com.eltatec.meishi.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.view.ImageCacheable;
import com.eltatec.meishi.view.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public final class FoodListAdapter extends BaseAdapter implements ImageCacheable
{
	private LayoutInflater inflater = null;
	// 滚动监听
	private LoadMoreListener loadMoreListener = null;
	// Item点击监听
	private FoodItemClickListener itemClickListener = null;
	// 显示项
	private List foods = null;
	/**
	 * FoodListItem wrappers parallel to foods, in the same order.
	 */
	private List items = null;
	// 记录总数
	private int totalCount = 0;

	/**
	 * Wraps each new Food and appends it, creating the list on first use.
	 */
	private void addItems(List objs)
	{
		if (this.items == null)
		{
			this.items = new ArrayList();
		}
		for (int i = 0; i < objs.size(); i++)
		{
			Food food = (Food) objs.get(i);
			FoodListItem foodItem = new FoodListItem(food);
			this.items.add(foodItem);
		}
	}
	
	/**
	 * There is no header row here, so the position is the index directly. items must already
	 * exist.
	 */
	private FoodListItem getFoodItem(int position)
	{
		if (position >= 0 && position < this.items.size())
		{
			return (FoodListItem) this.items.get(position);
		}
		else
		{
			return null;
		}
	}

	public FoodListAdapter(Context context)
	{
		super();
		this.inflater = LayoutInflater.from(context);
	}

	public final void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	public final void setItemClickListener(FoodItemClickListener listener)
	{
		this.itemClickListener = listener;
	}
	
	public final void setLoadMoreListener(LoadMoreListener listener)
	{
		this.loadMoreListener = listener;
	}
	
	/**
	 * Appends to foods and items together. A null list is ignored.
	 */
	public final void addFoods(List objs)
	{
		if (objs != null)
		{
			if (this.foods == null)
			{
				this.foods = new ArrayList();
			}
			for (int i = 0; i < objs.size(); i++)
			{
				Food food = (Food) objs.get(i);
				this.foods.add(food);
			}
			addItems(objs);
		}
	}
	
	/**
	 * For example, 35 in total with 20 loaded gives true. It expects addFoods to have run once.
	 */
	public final boolean hasMoreFoods()
	{
		return (this.totalCount > this.foods.size());
	}

	/**
	 * Bitmaps are released before the items are dropped, so that they are recycled while the
	 * wrappers can still be reached. Afterwards getCount returns 0.
	 */
	public final void resetFoods()
	{
		clearAllImages();
		this.foods = null;
		if (this.foods == null)
		{
			this.items = null;
		}
		else
		{
			this.items = new ArrayList();
			for (int i = 0; i < this.foods.size(); i++)
			{
				Food food = (Food) this.foods.get(i);
				FoodListItem foodItem = new FoodListItem(food);
				this.items.add(foodItem);
			}
		}
	}
	
	/**
	 * A position with no item, such as the load-more row, does nothing.
	 */
	@Override
	public final void clearImageCache(int position)
	{
		String msg = "FoodListAdapter.clearImageCache: " + position;
		FoodListItem foodItem = getFoodItem(position);
		if (foodItem != null)
		{
			foodItem.releaseImages();
		}
	}

	@Override
	public final void clearAllImages()
	{
		if (this.items != null)
		{
			for (int i = 0; i < items.size(); i++)
			{
				FoodListItem foodItem = (FoodListItem) items.get(i);
				if (foodItem != null)
				{
					foodItem.releaseImages();
				}
			}
		}
	}
	
	/**
	 * For example, 20 foods loaded out of 35 gives 21 rows, the last being the load-more row,
	 * while 35 out of 35 gives 35.
	 */
	@Override
	public final int getCount()
	{
		if (this.foods == null)
		{
			return 0;
		}
		else if (this.totalCount > this.foods.size())
		{
			return this.foods.size() + 1;
		}
		else
		{
			return this.foods.size();
		}
	}

	/**
	 * The load-more row, at index foods.size(), returns null.
	 */
	@Override
	public final Object getItem(int position)
	{
		if (position >= 0 && position < this.foods.size())
		{
			return this.foods.get(position);
		}
		else
		{
			return null;
		}
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	/**
	 * Inflates a fresh row each time and ignores convertView.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		String msg = "FoodListAdapter.getView: " + position;
		FoodListItemView vwItem = (FoodListItemView) this.inflater.inflate(R.layout.foodlistitem, null);
		vwItem.setClickListener(this.itemClickListener);
		vwItem.setPosition(position);
		vwItem.initViews();
		// Only the row past the last food reaches the else branch, and drawing it asks the
		// listener to load the next page, so the listener must be set when more foods remain.
		if (position < this.foods.size())
		{
			vwItem.setItemData(getFoodItem(position));
		}
		else
		{
			this.loadMoreListener.onLoadMore();
		}
		
		return vwItem;
	}
}
