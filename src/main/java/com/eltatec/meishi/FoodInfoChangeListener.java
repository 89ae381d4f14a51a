package com.eltatec.meishi;

import com.eltatec.meishi.api.ApiEvent;
import com.eltatec.meishi.api.BaseEventListener;

final class FoodInfoChangeListener extends BaseEventListener {
	final FoodInfoUI foodInfoUI;

	private FoodInfoChangeListener(FoodInfoUI ui) {
		super();
		foodInfoUI = ui;
	}

	FoodInfoChangeListener(FoodInfoUI ui, byte unused) {
		this(ui);
	}

	@Override
	public final void onEvent(ApiEvent event) {
		if (!isPaused()) {
			if (foodInfoUI.commentList.update(event.getId(), event.getData()))
				foodInfoUI.commentAdapter.notifyDataSetChanged();
		}
	}
}
