/*
 * Dialog button listener that reruns the given RestaurantUI's data load and then dismisses the
 * dialog; it serves as the network error dialog's tryagain choice.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class RestaurantTryAgainListener implements DialogInterface.OnClickListener {
	final RestaurantUI restaurantUI;

	RestaurantTryAgainListener(RestaurantUI restaurantui) {
		restaurantUI = restaurantui;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		restaurantUI.reloadData();
		dialog.dismiss();
	}
}
