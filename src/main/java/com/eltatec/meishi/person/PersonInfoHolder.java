/*
 * Pairs a User with a lazily loaded avatar Bitmap; getBitmap returns null until loadBitmap stores
 * a result.
 */
package com.eltatec.meishi.person;

import android.graphics.Bitmap;

import com.eltatec.meishi.data.User;
import com.eltatec.meishi.util.ImageLoader;

/*
	 * 用户信息
	 */
public final class PersonInfoHolder {
	private Bitmap bitmap; // 用户头像
	private User user; // 用户信息

	public PersonInfoHolder(User user) {
		this.user = user;
	}

	public final User getUser() {
		return user;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}
	
	/*
	 * 图片加载
	 */
	public final void loadBitmap() {
		// A cached bitmap is never reloaded; a blank or null picture leaves bitmap null, so the
		// next call checks again.
		if (user != null  && bitmap == null) {
			String pic = user.getPicture();
			if (pic != null && pic.length() != 0) {
				bitmap = ImageLoader.loadBitmap(pic);
			} else {
				bitmap = null;
			}
		}
	}
}
