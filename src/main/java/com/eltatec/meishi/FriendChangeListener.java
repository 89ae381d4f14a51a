package com.eltatec.meishi;

import com.eltatec.meishi.api.ApiEvent;
import com.eltatec.meishi.api.BaseEventListener;

final class FriendChangeListener extends BaseEventListener {
	final FriendUI friendUI;

	private FriendChangeListener(FriendUI ui) {
		super();
		friendUI = ui;
	}

	FriendChangeListener(FriendUI ui, byte unused) {
		this(ui);
	}

	@Override
	public final void onEvent(ApiEvent event) {
		if (!isPaused() && event.getType() == 1) {
			if (friendUI.userList.update(event.getId(), event.getData()))
				friendUI.userList.refresh();
		}
	}
}
