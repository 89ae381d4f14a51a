/*
 * Pairs a user with their picture bitmap, which is loaded lazily once and kept until recycleBitmap
 * frees it; the next loadBitmap then loads it again, and a missing or empty picture path leaves it
 * null.
 */
package com.eltatec.meishi.friend;

import android.graphics.Bitmap;

import com.eltatec.meishi.data.User;
import com.eltatec.meishi.util.ImageLoader;

public final class FriendItem {

	private Bitmap bitmap;
	private User user;

	public FriendItem(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void loadBitmap() {
		if (user != null && bitmap == null) {
			String path = user.getPicture();
			bitmap = ((path == null || path.length() == 0) ? null : ImageLoader
					.loadBitmap(path));
		}
	}

	public void recycleBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = null;
	}
}
