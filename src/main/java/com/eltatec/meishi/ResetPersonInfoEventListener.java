/*
 * Reloads the activity's avatar on each event unless the listener is stopped. The picture of the
 * activity's user is loaded again through ImageLoader.loadBitmap and shown. When no bitmap comes
 * back, the boy drawable is shown instead.
 */
package com.eltatec.meishi;

import android.graphics.Bitmap;

import com.eltatec.meishi.net.BaseEventListener;
import com.eltatec.meishi.net.ApiEvent;
import com.eltatec.meishi.util.ImageLoader;

/**
 * 事件监听器，刷新头像。
 */
final class ResetPersonInfoEventListener extends BaseEventListener {
	/**
	 * 构造函数。
	 */
	ResetPersonInfoEventListener(
			final ResetPersonInfoUI activity) {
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
		
		// The event itself is not inspected, so any event triggers a reload of the same picture.
		final Bitmap bitmap = ImageLoader.loadBitmap(
				this.activity.user.getPicture());
		if (bitmap != null) {
			this.activity.avatarView.setImageBitmap(bitmap);
		} else {
			this.activity.avatarView.setImageResource(R.drawable.boy);
		}
	}
	
	/**
	 * 存储的Activity实例对象。
	 */
	private final ResetPersonInfoUI activity;
}
