/*
 * Backs a profile list: row 0 is one PersonInfoTopView header, rows 1 to n show the added foods,
 * and one load-more row follows while visibleLimit exceeds the food count. addFoods keeps foods
 * and their FoodPictureHolders in two lists in step by index, so list position p maps to foodItems
 * index p - 1. setDbHelper should come before bindUser, and no rows show until a user is bound.
 */
package com.eltatec.meishi.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.food.FoodPictureHolder;
import com.eltatec.meishi.food.FoodViewClickListener;
import com.eltatec.meishi.food.UserFoodListItemView;
import com.eltatec.meishi.view.ImageCacheable;
import com.eltatec.meishi.view.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public final class PersonInfoAdapter extends BaseAdapter implements ImageCacheable {
	/**
	 * Inflated once in the constructor and returned for every row-0 request, so header state
	 * survives scrolling.
	 */
	private PersonInfoTopView headerView;
	private LayoutInflater inflater; // 布局导入
	private List foods;
	private List foodItems;
	private int visibleLimit = 0; // 限制条件 用于是否就够能够显示加载按钮
	private PersonInfoHolder holder;
	private User user;
	private PersonInfoCallback listener; // 刷新、静态监听函数
	private LoadMoreListener loadMoreListener;
	private FoodViewClickListener foodClickListener; // 视图点击监听事件
	private DatabaseHelper dbHelper;

	public PersonInfoAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		foods = new ArrayList();
		foodItems = new ArrayList();
		headerView = (PersonInfoTopView) inflater.inflate(
				R.layout.personinfotop, null);
		headerView.resetPosition();
		headerView.initViews();
	}

	/**
	 * Position 0 is the header and the load-more row lies past the end, so both give null; for
	 * example position 3 gives foodItems.get(2).
	 */
	private FoodPictureHolder getFoodItem(int position) {
		FoodPictureHolder item = null;
		if (position > 0 && position <= foodItems.size()) {
			item = (FoodPictureHolder) foodItems.get(position - 1);
		}
		return item;
	}

	public final void setVisibleLimit(int visibleLimit) {
		this.visibleLimit = visibleLimit;
	}

	public final void setDbHelper(DatabaseHelper helper) {
		dbHelper = helper;
	}

	/**
	 * A null user is ignored and the previous one stays; each non-null bind makes a new holder,
	 * whose avatar bitmap starts out unloaded.
	 */
	public final void bindUser(User user) {
		if (user != null) {
			this.user = user;
			holder = new PersonInfoHolder(this.user);
			headerView.setDbHelper(dbHelper);
			headerView.bindUser(holder);
		}
	}

	public final void setFoodClickListener(FoodViewClickListener listener) {
		this.foodClickListener = listener;
	}

	public final void setListener(PersonInfoCallback listener) {
		this.listener = listener;
	}

	public final void setLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/*
	 * 添加数据到list容器中
	 */
	public final void addFoods(List list) {
		// A null or empty list adds nothing; an element that is not a Food fails the cast with a
		// ClassCastException.
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				foods.add((Food) list.get(i));
				foodItems.add(new FoodPictureHolder((Food) list.get(i)));
			}
		}
	}

	/*
	 * 判断是否可以显示加载按钮
	 */
	public final boolean hasMore() {
		return visibleLimit > foods.size();
	}

	public final void clear() {
		clearAllImages();
		foods.clear();
		foodItems.clear();
		// Resetting the limit to 0 makes hasMore false and drops the load-more row; the user stays
		// bound, so the header row remains.
		visibleLimit = 0;
	}

	@Override
	public final void clearImageCache(int position) {
		FoodPictureHolder holder = getFoodItem(position);
		if (holder != null) {
			holder.releaseBitmap(); // 释放数据
		}
	}

	@Override
	public final void clearAllImages() {
		if (foodItems != null) {
			for (int i = 0; i < foodItems.size(); i++) {
				FoodPictureHolder holder = (FoodPictureHolder) foodItems.get(i);
				if (holder != null) {
					holder.releaseBitmap(); // 释放数据
				}
			}
		}
	}

	@Override
	public final int getCount() {
		// Example: 10 foods with visibleLimit 25 give 12 rows, header at 0, foods at 1 to 10 and
		// load-more at 11; with visibleLimit 10 there are 11.
		if (user == null) {
			return 0;
		} else if (visibleLimit > foods.size()) {
			return foods.size() + 2;
		} else {
			return foods.size() + 1;
		}
	}

	@Override
	public final Object getItem(int i) {
		if (i >= 0 && i < foods.size()) {
			return foods.get(i);
		} else {
			return null;
		}
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		if (i == 0) {
			View layout = headerView;
			// The helper, listener and holder are pushed on every call, so setters called after
			// construction still reach the header.
			headerView.setDbHelper(dbHelper);
			headerView.setListener(listener);
			headerView.bindUser(holder);
			return layout;
		} else {
			UserFoodListItemView layout = (UserFoodListItemView) inflater
					.inflate(R.layout.fooditem, null);
			layout.setClickListener(foodClickListener);
			layout.setPosition(i);
			layout.initViews();
			// Positions 1 to foods.size() are food rows; the extra row exists only when getCount
			// added it, and drawing it asks the load-more listener for data.
			if (i < foods.size() + 1) {
				layout.setItemData(getFoodItem(i));
			} else {
				// 不使用默认的函数实现，使用外部的实现方法
				loadMoreListener.onLoadMore();
			}
			return layout;
		}
	}
}
