package com.eltatec.meishi;

import com.eltatec.meishi.api.ApiEvent;
import com.eltatec.meishi.api.BaseEventListener;

final class HotFoodChangeListener extends BaseEventListener {
	final HotFoodUI hotFoodUI;

	private HotFoodChangeListener(HotFoodUI ui) {
		super();
		hotFoodUI = ui;
	}

	HotFoodChangeListener(HotFoodUI ui, byte unused) {
		this(ui);
	}

	@Override
	public final void onEvent(ApiEvent event) {
		if (!isPaused()) {
			if (hotFoodUI.foodListView.update(event.getId(), event.getData()))
				hotFoodUI.foodListView.refresh();
		}
	}
}
