/*
 * Pairs a User with a lazily loaded avatar bitmap, fetched from the user's picture URL by
 * loadBitmap and reused afterwards.
 */
package com.eltatec.meishi.user;

import android.graphics.Bitmap;

import com.eltatec.meishi.data.User;
import com.eltatec.meishi.util.ImageLoader;

public final class UserInfoHolder {

    private User   user;
    private Bitmap bitmap;

    public UserInfoHolder(User user) {
        this.user = user;
    }

    public final User getUser() {
        return user;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void loadBitmap() {
        // Only a null bitmap triggers a load, so an empty picture or a null loader result is
        // retried on each call.
        if (user != null && bitmap == null) {
            String picture = user.getPicture();
            if (picture != null && picture.length() != 0) {
                bitmap = ImageLoader.loadBitmap(picture);
            } else {
                bitmap = null;
            }
        }
    }
}
