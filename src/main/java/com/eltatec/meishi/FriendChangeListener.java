/*
 * Refreshes the friend list when a net-layer event has a count of exactly 1 and the listener is
 * not stopped; the view is refreshed only when update reports a match.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.net.ApiEvent;
import com.eltatec.meishi.net.BaseEventListener;

final class FriendChangeListener extends BaseEventListener {
	final FriendUI friendUI;

	FriendChangeListener(FriendUI ui) {
		super();
		friendUI = ui;
	}

	@Override
	public final void onResult(ApiEvent event) {
		if (!isStopped() && event.getCount() == 1) {
			if (friendUI.friendListView.update(event.getText(), event.getType()))
				friendUI.friendListView.refresh();
		}
	}
}
