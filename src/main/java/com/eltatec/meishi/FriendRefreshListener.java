package com.eltatec.meishi;

import com.eltatec.meishi.view.LoadMoreListener;

final class FriendRefreshListener implements LoadMoreListener {
	final FriendUI friendUI;

	private FriendRefreshListener(FriendUI ui) {
		super();
		friendUI = ui;
	}

	FriendRefreshListener(FriendUI ui, byte unused) {
		this(ui);
	}

	@Override
	public final void onLoadMore() {
		if (friendUI.friendAdapter.hasMore())
			FriendUI.loadFriends(friendUI);
	}
}
