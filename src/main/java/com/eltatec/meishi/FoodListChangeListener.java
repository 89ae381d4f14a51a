/*
 * Refreshes the food list on a net-layer event unless the listener is stopped; when update reports
 * a match, the list view is refreshed before the adapter is notified.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.net.ApiEvent;
import com.eltatec.meishi.net.BaseEventListener;

final class FoodListChangeListener extends BaseEventListener {
	final FoodListUI foodListUI;

	FoodListChangeListener(FoodListUI ui) {
		super();
		foodListUI = ui;
	}

	@Override
	public final void onResult(ApiEvent event) {
		if (!isStopped()) {
			if (foodListUI.listView.update(event.getText(), event.getType())) {
				foodListUI.listView.refresh();
				foodListUI.adapter.notifyDataSetChanged();
			}
		}
	}
}
