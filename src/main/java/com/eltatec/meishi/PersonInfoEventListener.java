/*
 * Handles events for the person screen. Events with count 1 whose text and type match an entry
 * refresh the food list. Unless the listener is stopped, every event makes personAdapter redraw.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.net.BaseEventListener;
import com.eltatec.meishi.net.ApiEvent;

/**
 * 事件监听器。
 */
final class PersonInfoEventListener extends BaseEventListener {
	/**
	 * 构造函数。
	 */
	PersonInfoEventListener(final PersonInfoUI activity) {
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
		
		// Only a count of 1 touches foodList; other counts skip straight to the adapter
		// notification.
		switch (event.getCount()) {
		case 1:
			if (this.activity.foodList.update(
					event.getText(), event.getType())) {
				this.activity.foodList.refresh();
			}
			break;

		default:
			break;
		}
		this.activity.personAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 目标Activity的引用。
	 */
	private final PersonInfoUI activity;
}
