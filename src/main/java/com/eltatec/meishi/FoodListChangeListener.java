package com.eltatec.meishi;

import com.eltatec.meishi.net.ApiEvent;
import com.eltatec.meishi.net.BaseEventListener;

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
	public final void onResult(ApiEvent event) {
		if (!isStopped()) {
			if (foodListUI.foodList.update(event.getText(), event.getType())) {
				foodListUI.foodList.refresh();
				foodListUI.foodAdapter.notifyDataSetChanged();
			}
		}
	}
}
