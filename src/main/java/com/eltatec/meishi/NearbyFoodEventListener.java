/*
 * Redraws the current gallery item when an event's text and type match a picture in the activity's
 * gallery, and ignores events once the listener is stopped.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.net.BaseEventListener;
import com.eltatec.meishi.net.ApiEvent;

/**
 * 事件通知监听器。
 */
final class NearbyFoodEventListener extends BaseEventListener {
	/**
	 * 构造函数。
	 */
	NearbyFoodEventListener(final NearbyFoodUI activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * 处理事件回调。
	 */
	public final void onResult(final ApiEvent event) {
		if (isStopped()) {
			return;
		}

		if (this.activity.gallery.matchesPicture(event.getText(), event.getType())) {
			this.activity.gallery.refreshCurrent();
		}
	}
	
	/**
	 * 存储的Activity实例对象。
	 */
	private final NearbyFoodUI activity;
}
