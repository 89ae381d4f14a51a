package com.eltatec.meishi.food;

import android.graphics.Bitmap;

import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.util.ImageLoader;

/**
 * A comment together with its provider's avatar
 * 
 * 
 */
public final class CommentItem {
	private Comment comment;
	private Bitmap avatar;

	/**
	 * Constructor
	 * @param comment
	 */
	public CommentItem(final Comment comment) {
		this.comment = comment;
	}

	/**
	 * Get comment
	 * @return
	 */
	public final Comment getComment() {
		return comment;
	}

	/**
	 * Get avatar
	 * @return
	 */
	public final Bitmap getAvatar() {
		return avatar;
	}

	/**
	 * Load avatar in advance
	 */
	public final void loadAvatar() {
		if (comment == null || avatar != null) {
			return;
		}
		String avatarUrl = comment.getProviderPicture();
		if (avatarUrl == null || avatarUrl.length() == 0) {
			avatar = null;
		} else {
			avatar = ImageLoader.loadBitmap(avatarUrl);
		}
	}

	/**
	 * Release bitmap of (Avatar) if any 
	 */
	public final void recycleAvatar() {
		if (avatar != null) {
			avatar.recycle();
		}
		avatar = null;
	}
}
