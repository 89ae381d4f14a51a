package com.eltatec.meishi.user;

import android.graphics.Bitmap;

import com.eltatec.meishi.data.User;
import com.eltatec.meishi.util.ImageLoader;

public final class UserInfoHolder {

    private User   user;
    private Bitmap bitmap;

    public UserInfoHolder(User userinfo) {
        user = userinfo;
    }

    public final User getUser() {
        return user;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void loadBitmap() {
        if (user != null && bitmap == null) {
            String s = user.getPicture();
            if (s != null && s.length() != 0) {
                bitmap = ImageLoader.loadBitmap(s);
            } else {
                bitmap = null;
            }
        }
    }
}
