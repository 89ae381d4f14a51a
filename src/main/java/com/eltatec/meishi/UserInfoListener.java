/*
 * Receives picture-load results for UserInfoUI while not stopped. Results with count 1 update the
 * list view and refresh it only if the update reports a change. Every result then notifies the
 * user adapter.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.net.ApiEvent;
import com.eltatec.meishi.net.BaseEventListener;

final class UserInfoListener extends BaseEventListener {

	UserInfoListener(UserInfoUI activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(ApiEvent event) {
		if (!isStopped()) {
			int count = event.getCount();
			switch (count) {
			case 1:
				if (activity.listView.update(event.getText(),
						event.getType())) {
					activity.listView.refresh();
				}
				break;
			default:
				break;
			}
			activity.userAdapter.notifyDataSetChanged();
		}
	}

	final UserInfoUI activity;

}
