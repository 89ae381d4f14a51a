/*
 * Dialog button listener that closes the given RestaurantUI; it serves as the giveup choice of
 * that screen's network error dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class RestaurantGiveUpListener implements DialogInterface.OnClickListener {
	final RestaurantUI restaurantUI;

	RestaurantGiveUpListener(RestaurantUI restaurantui) {
		restaurantUI = restaurantui;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		restaurantUI.finish();
	}
}
