/*
 * Adapts an IntentListener callback to the activity by passing each received Intent on to its
 * onNewIntent.
 */
package com.eltatec.meishi;

import android.content.Intent;

/**
 * 转交事件给Activity。
 */
final class IntentForwarder implements IntentListener {
	/**
	 * 构造函数。
	 */
	IntentForwarder(final MeiShiUI activity) {
		this.activity = activity;
	}
	
	// 转发到Activity
	public final void handle(final Intent intent) {
		this.activity.onNewIntent(intent);
	}
	
	private final MeiShiUI activity;
}
