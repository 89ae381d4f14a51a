package com.eltatec.meishi;

import com.eltatec.meishi.api.ApiEvent;
import com.eltatec.meishi.api.BaseEventListener;

final class FriendSearchChangeListener extends BaseEventListener {
	final FriendSearchUI friendSearchUI;

	private FriendSearchChangeListener(FriendSearchUI ui) {
		super();
		friendSearchUI = ui;
	}

	FriendSearchChangeListener(FriendSearchUI ui, byte unused) {
		this(ui);
	}

	@Override
	public final void onEvent(ApiEvent event) {
		if (!isPaused() && event.getType() == 1) {
			if (friendSearchUI.userList.update(event.getId(), event.getData()))
				friendSearchUI.userList.refresh();
		}
	}
}
