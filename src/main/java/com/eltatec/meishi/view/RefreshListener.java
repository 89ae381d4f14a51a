/*
 * Single-method callback; StatusBarView calls onRefresh when the bar is clicked.
 */
package com.eltatec.meishi.view;

/**
 * 状态栏点击刷新监听.
 */
public interface RefreshListener {
	void onRefresh();
}
