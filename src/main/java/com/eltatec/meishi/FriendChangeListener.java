package com.eltatec.meishi;

import com.eltatec.meishi.net.ApiEvent;
import com.eltatec.meishi.net.BaseEventListener;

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
	public final void onResult(ApiEvent event) {
		if (!isStopped() && event.getType() == 1) {
			if (friendUI.userList.update(event.getText(), event.getType()))
				friendUI.userList.refresh();
		}
	}
}
