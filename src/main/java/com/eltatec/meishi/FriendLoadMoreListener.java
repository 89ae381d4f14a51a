/*
 * When load-more fires, fetches the next page of friends through FriendUI.loadFriends, but only
 * while the adapter reports more.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.view.LoadMoreListener;

final class FriendLoadMoreListener implements LoadMoreListener {
	final FriendUI friendUI;

	FriendLoadMoreListener(FriendUI ui) {
		super();
		friendUI = ui;
	}

	@Override
	public final void onLoadMore() {
		if (friendUI.friendAdapter.hasMore())
			FriendUI.loadFriends(friendUI);
	}
}
