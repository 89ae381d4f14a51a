/*
 * Feeds a list of foods, each drawn by a SimpleFoodView with a praise listener. foods and items
 * are created in the constructor and kept parallel, with a FoodImages at each index that owns that
 * food's bitmaps. The row count depends on whether a load-more listener is set and on the server
 * total, and drawing the row past the last food calls onLoadMore. reset and clearAllImages recycle
 * bitmaps through clearImageCache.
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

public final class SimpleFoodAdapter extends BaseAdapter implements ImageCacheable
{
	private LayoutInflater inflater = null;
	private LoadMoreListener loadMoreListener = null;
	// Item点击监听
	private PraiseItemListener itemListener = null;
	private List foods = null;
	private List items = null;
	private int totalCount = 0;

	/**
	 * The position is the index directly; positions outside items give null.
	 */
	private FoodImages getFoodItem(int position)
	{
		if (position >= 0 && position < this.items.size())
		{
			return (FoodImages) this.items.get(position);
		}
		else
		{
			return null;
		}
	}

	public SimpleFoodAdapter(Context context)
	{
		super();
		this.inflater = LayoutInflater.from(context);
		this.foods = new ArrayList();
		this.items = new ArrayList();
	}

	/**
	 * Finds the position through Food equality, or -1 if the food is absent.
	 */
	public final int indexOfFood(Food food)
	{
		return this.foods.indexOf(food);
	}

	/**
	 * Bitmaps are released before the lists are cleared so that each FoodImages can still be
	 * reached.
	 */
	public final void reset()
	{
		clearAllImages();
		this.foods.clear();
		this.items.clear();
	}

	public final void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	public final void setItemListener(PraiseItemListener listener)
	{
		this.itemListener = listener;
	}

	public final void setLoadMoreListener(LoadMoreListener listener)
	{
		this.loadMoreListener = listener;
	}

	@Override
	public final void clearImageCache(int position)
	{
		FoodImages foodItem = getFoodItem(position);
		if (foodItem != null)
		{
			foodItem.releaseImages();
		}
	}

	/**
	 * A null food is ignored. Otherwise the food and its FoodImages are appended together.
	 */
	public final void addFood(Food food)
	{
		if (food != null)
		{
			this.foods.add(food);
			FoodImages foodItem = new FoodImages(food);
			this.items.add(foodItem);
		}
	}

	/**
	 * Releases each position in turn through clearImageCache.
	 */
	@Override
	public final void clearAllImages()
	{
		if (this.items != null && !this.items.isEmpty())
		{
			for (int i = 0; i < this.items.size(); i++)
			{
				clearImageCache(i);
			}
		}
	}

	/**
	 * Without a load-more listener, only the loaded foods are counted. With one, a total of 0
	 * still adds one load-more row: 12 loaded gives 13. A total of 30 with 12 loaded gives 13, and
	 * a total of 30 with 30 loaded gives 30.
	 */
	@Override
	public final int getCount()
	{
		if (this.foods == null)
		{
			return 0;
		}
		else
		{
			if (this.loadMoreListener == null)
			{
				return this.foods.size();
			}
			else if (this.totalCount > 0)
			{
				if (this.totalCount > this.foods.size())
				{
					return this.foods.size() + 1;
				}
				else
				{
					return this.totalCount;
				}
			}
			else
			{
				return this.foods.size() + 1;
			}
		}
	}

	@Override
	public final Object getItem(int position)
	{
		// The load-more row returns null.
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
	 * Inflates a new row each time, ignoring convertView.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		String msg = "SimpleFoodAdapter.getView: " + position;
		
		SimpleFoodView vwItem = (SimpleFoodView) this.inflater.inflate(R.layout.imagewithborder, null);
		vwItem.setPosition(position);
		vwItem.setPraisedListener(this.itemListener);
		vwItem.initViews();
		if (position < this.foods.size())
		{
			vwItem.setFoodItem(getFoodItem(position));
		}
		else
		{
			// Drawing the row past the last food asks the listener for the next page when one is
			// set.
			if (this.loadMoreListener != null)
			{
				this.loadMoreListener.onLoadMore();
			}
		}

		return vwItem;
	}
}
