/*
 * Wraps one Message and caches its sender avatar bitmap, loaded on demand and freed by
 * releaseAvatar.
 */
package com.eltatec.meishi.message;

import android.graphics.Bitmap;

import com.eltatec.meishi.data.Message;
import com.eltatec.meishi.util.ImageLoader;

public final class MessageItem {
	private Message message;
	private Bitmap avatar;

	public MessageItem(Message message) {
		super();
		this.message = message;
	}

	public final Message getMessage() {
		return message;
	}

	public final Bitmap getAvatar() {
		return avatar;
	}

	public final void loadAvatar() {
		// An avatar already held is not reloaded; a null or empty picture path leaves avatar null.
		if (message == null || avatar != null) {
			return;
		}

		String path = message.getSenderPicture();
		avatar = path == null || path.length() == 0 ? null : ImageLoader
				.loadBitmap(path);
	}

	public final void releaseAvatar() {
		if (avatar != null) {
			avatar.recycle();
		}
		avatar = null;
	}

}
