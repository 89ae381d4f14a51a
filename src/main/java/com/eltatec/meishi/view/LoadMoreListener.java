/*
 * Single-method callback fired when a list needs its next rows.
 */
package com.eltatec.meishi.view;

/**
 * 列表滚动到最后一行时加载更多.
 */
public interface LoadMoreListener {
	void onLoadMore();
}
