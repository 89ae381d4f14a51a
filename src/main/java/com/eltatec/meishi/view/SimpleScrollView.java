/*
 * Holds the VerticalListViews bound to it and calls onScrolled on each after every scroll change
 * and, posted one message later, after every layout, so each list can check isAtBottom and add its
 * deferred last row. init scrolls to the top and drops all bound lists, so lists must bind again
 * afterwards.
 */
package com.eltatec.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动视图: 滚动或重新布局时通知其中绑定的 VerticalListView,
 * 以便它们在滚到底部时生成最后一行(加载更多).
 */
public class SimpleScrollView extends ScrollView {
	private final List<VerticalListView> lists = new ArrayList<VerticalListView>();

	public SimpleScrollView(Context context) {
		super(context);
	}

	public SimpleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 初始化: 回到顶部, 清除绑定的列表 */
	public void init() {
		lists.clear();
		setVerticalScrollBarEnabled(true);
		setSmoothScrollingEnabled(true);
		scrollTo(0, 0);
	}

	final void addList(VerticalListView list) {
		if (!lists.contains(list)) {
			lists.add(list);
		}
	}

	/** 是否已滚动到底部(内容不足一屏时也算) */
	final boolean isAtBottom() {
		if (getChildCount() == 0) {
			return true;
		}
		// Bottom is reached a quarter screen early: a height of 800 and content of 2000 give true
		// from scrollY 1000, since 1000 + 800 >= 2000 - 200.
		return getScrollY() + getHeight() >= getChildAt(0).getHeight() - getHeight() / 4;
	}

	final void notifyLists() {
		for (int i = 0; i < lists.size(); i++) {
			lists.get(i).onScrolled();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		notifyLists();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 布局后内容可能不足一屏, 在下一轮消息中检查
		post(new Runnable() {
			public void run() {
				notifyLists();
			}
		});
	}
}
