/*
 * Feeds each API result into HotResUI's list view and refreshes the view only when update reports
 * a change. Results that arrive after the listener is stopped are dropped.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.net.BaseEventListener;
import com.eltatec.meishi.net.ApiEvent;

final class HotResEventListener extends BaseEventListener {

	private final HotResUI hotResUI;

	HotResEventListener(HotResUI ui) {
		super();
		hotResUI = ui;
	}

	@Override
	public final void onResult(ApiEvent apievent) {
		if (isStopped()) {
			return;
		}
		
		if (hotResUI.listView.update(apievent.getText(), apievent.getType())) {
			hotResUI.listView.refresh();
		}
	}
}
