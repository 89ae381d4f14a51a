/*
 * When a net-layer event matches the gallery's current picture and the listener is not stopped,
 * redraws that gallery item.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.net.ApiEvent;
import com.eltatec.meishi.net.BaseEventListener;

final class HotFoodChangeListener extends BaseEventListener {
	final HotFoodUI hotFoodUI;

	HotFoodChangeListener(HotFoodUI ui) {
		super();
		hotFoodUI = ui;
	}

	@Override
	public final void onResult(ApiEvent event) {
		if (!isStopped()) {
			if (hotFoodUI.gallery.matchesPicture(event.getText(), event.getType()))
				hotFoodUI.gallery.refreshCurrent();
		}
	}
}
