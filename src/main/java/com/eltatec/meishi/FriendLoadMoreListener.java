package com.eltatec.meishi;

import com.eltatec.meishi.view.LoadMoreListener;

final class FriendLoadMoreListener implements LoadMoreListener {
	final FriendUI friendUI;

	private FriendLoadMoreListener(FriendUI ui) {
		super();
		friendUI = ui;
	}

	FriendLoadMoreListener(FriendUI ui, byte unused) {
		this(ui);
	}

	@Override
	public final void onLoadMore() {
		if (friendUI.friendAdapter.hasMore())
			FriendUI.loadFriends(friendUI);
	}
}
