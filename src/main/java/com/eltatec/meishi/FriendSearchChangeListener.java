/*
 * Refreshes the friend search list when a net-layer event has a count of exactly 1 and the
 * listener is not stopped; the view is refreshed only when update reports a match.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.net.ApiEvent;
import com.eltatec.meishi.net.BaseEventListener;

final class FriendSearchChangeListener extends BaseEventListener {
	final FriendSearchUI friendSearchUI;

	FriendSearchChangeListener(FriendSearchUI ui) {
		super();
		friendSearchUI = ui;
	}

	@Override
	public final void onResult(ApiEvent event) {
		if (!isStopped() && event.getCount() == 1) {
			if (friendSearchUI.listView.update(event.getText(), event.getType()))
				friendSearchUI.listView.refresh();
		}
	}
}
