/*
 * Vertical LinearLayout that builds every row straight from a ListAdapter: a DataSetObserver
 * rebuilds all rows on change and removes them on invalidation. All rows but the last are added at
 * once; onScrolled adds the last one, called by a bound SimpleScrollView after scrolls and
 * layouts, or by rebuild itself when none is bound. update and refresh scan only loaded rows
 * through static helpers that HorizontalListView shares.
 */
package com.eltatec.meishi.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 竖直列表: 放在 SimpleScrollView 中, 由 ListAdapter 生成各行. 数据变化时重建各行;
 * 最后一行(适配器可能用它触发加载更多)在滚动到底部时才生成.
 * 生成的行如果实现 ImageLoadable, 立即调用 loadImage.
 */
public class VerticalListView extends LinearLayout {
	private ListAdapter adapter;
	private SimpleScrollView scrollView;
	/**
	 * One observer instance is kept so setAdapter can unregister it from the old adapter before
	 * registering it on the new one.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			removeAllViews();
		}
	};

	public VerticalListView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public VerticalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setScrollView(SimpleScrollView scrollView) {
		this.scrollView = scrollView;
		scrollView.addList(this);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		rebuild();
	}

	/** 重建所有行(最后一行除外, 见 onScrolled) */
	private void rebuild() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		// Stops one short of count: with 5 items rows 0 to 3 are added here, and with 0 or 1 items
		// none are.
		for (int i = 0; i < count - 1; i++) {
			addRow(i);
		}
		// 有滚动视图时, 由它重新布局后检查是否已到底部
		if (scrollView == null) {
			onScrolled();
		}
	}

	/** 滚动到底部时生成最后一行 */
	final void onScrolled() {
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		// Adds the last row only while it is the sole one missing, so repeated calls add it once
		// per rebuild; with count 0 the test 0 == -1 fails and nothing is added.
		if (getChildCount() == count - 1 && (scrollView == null || scrollView.isAtBottom())) {
			addRow(count - 1);
		}
	}

	private void addRow(int position) {
		// convertView is always null, so every row view is newly made by the adapter.
		View row = adapter.getView(position, null, this);
		addView(row);
		if (row instanceof ImageLoadable) {
			((ImageLoadable) row).loadImage();
		}
	}

	/** 是否有已加载的行显示该图片 */
	public boolean update(String path, int quality) {
		return update(this, path, quality);
	}

	/** 是否有列表中已加载的行显示该图片 */
	static boolean update(ViewGroup list, String path, int quality) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child instanceof ImageLoadable && ((ImageLoadable) child).isImageLoaded()
					&& ((ImageLoadable) child).matchesPicture(path, quality)) {
				return true;
			}
		}
		return false;
	}

	/** 重新显示已加载行的图片 */
	public void refresh() {
		refresh(this);
	}

	/** 重新显示列表中已加载行的图片 */
	static void refresh(ViewGroup list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child instanceof ImageLoadable && ((ImageLoadable) child).isImageLoaded()) {
				((ImageLoadable) child).loadImage();
			}
		}
	}
}
