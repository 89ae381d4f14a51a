package com.eltatec.meishi;

import com.eltatec.meishi.api.ApiEvent;
import com.eltatec.meishi.api.BaseEventListener;

final class FoodListChangeListener extends BaseEventListener {
	final FoodListUI foodListUI;

	private FoodListChangeListener(FoodListUI ui) {
		super();
		foodListUI = ui;
	}

	FoodListChangeListener(FoodListUI ui, byte unused) {
		this(ui);
	}

	@Override
	public final void onEvent(ApiEvent event) {
		if (!isPaused()) {
			if (foodListUI.foodList.update(event.getId(), event.getData())) {
				foodListUI.foodList.refresh();
				foodListUI.foodAdapter.notifyDataSetChanged();
			}
		}
	}
}
