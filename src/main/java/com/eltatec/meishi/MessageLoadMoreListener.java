/*
 * On a load-more event, starts loading the next page of messages, but only while the activity's
 * adapter reports that more remain.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.view.LoadMoreListener;

/**
 * 处理加载更多的事件。
 * LoadMoreListener
 */
final class MessageLoadMoreListener implements LoadMoreListener {
	// 构造函数。
	MessageLoadMoreListener(final MessageUI activity) {
		this.activity = activity;
	}
	
	public final void onLoadMore() {
		if (this.activity.adapter.hasMore()) {
			MessageUI.loadMoreMessages(this.activity);
		}
	}
	
	/**
	 * 要转发到的目标Activity。
	 */
	private final MessageUI activity;
}
