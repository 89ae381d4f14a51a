/*
 * Receives unfollow progress: 0 on start, then server code 1, 2 or 3.
 */
package com.eltatec.meishi.friend;

public abstract interface CancelFollowListener {
	public abstract void onCancelResult(int result);
	public abstract void onUserUpdated();
}
