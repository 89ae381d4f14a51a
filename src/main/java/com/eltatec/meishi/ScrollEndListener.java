/*
 * Loads the next page of comments in FoodInfoUI when the list reaches its end, but only while the
 * adapter reports that more comments remain.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.view.LoadMoreListener;

final class ScrollEndListener implements LoadMoreListener {
	ScrollEndListener(FoodInfoUI activity) {
		this.activity = activity;
	}

	@Override
	public final void onLoadMore() {
		if (activity.adapter.hasMoreComments()) {
			activity.loadMoreComments();
		}
	}

	final FoodInfoUI activity;
}
