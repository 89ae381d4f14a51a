/*
 * Refreshes the food info list when a net-layer event matches one of its rows: nothing happens
 * once the listener is stopped, and the adapter is notified only when update reports a change.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.net.ApiEvent;
import com.eltatec.meishi.net.BaseEventListener;

final class FoodInfoChangeListener extends BaseEventListener {
	final FoodInfoUI foodInfoUI;

	FoodInfoChangeListener(FoodInfoUI ui) {
		super();
		foodInfoUI = ui;
	}

	@Override
	public final void onResult(ApiEvent event) {
		if (!isStopped()) {
			if (foodInfoUI.listView.update(event.getText(), event.getType()))
				foodInfoUI.adapter.notifyDataSetChanged();
		}
	}
}
