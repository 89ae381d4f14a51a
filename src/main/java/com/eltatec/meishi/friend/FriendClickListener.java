/*
 * One callback for taps on a friend row or any of its buttons, passed the bound user.
 */
package com.eltatec.meishi.friend;

import android.view.View;

import com.eltatec.meishi.data.User;

/**
 * click listener
 */
public interface FriendClickListener {
	public abstract void onItemClick(View itemView, User user);
}
