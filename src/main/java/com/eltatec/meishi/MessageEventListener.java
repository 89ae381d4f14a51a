/*
 * Refreshes the activity's message list when an event's text and type match an entry, and ignores
 * events once the listener has been stopped.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.net.BaseEventListener;
import com.eltatec.meishi.net.ApiEvent;

/**
 * 事件通知监听器。
 */
final class MessageEventListener extends BaseEventListener {
	/**
	 * 构造函数。
	 */
	MessageEventListener(final MessageUI activity) {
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
		
		// refresh runs only when update returns true, so other events cause no redraw.
		if (this.activity.messageList.update(event.getText(), event.getType())) {
			this.activity.messageList.refresh();
		}
	}
	
	/**
	 * 存储的Activity实例对象。
	 */
	private final MessageUI activity;
}
