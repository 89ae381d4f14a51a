package com.eltatec.meishi;

import com.eltatec.meishi.view.LoadMoreListener;

final class ScrollEndListener implements LoadMoreListener {
	private ScrollEndListener(FoodInfoUI activity) {
		this.activity = activity;
	}

	ScrollEndListener(FoodInfoUI activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onLoadMore() {
		if (activity.adapter.hasMoreComments()) {
			activity.loadMoreComments();
		}
	}

	final FoodInfoUI activity;
}
