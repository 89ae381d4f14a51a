/*
 * Handles the network error dialog's "give up" button by closing the food list screen.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FoodListGiveUpListener implements DialogInterface.OnClickListener {
	final FoodListUI activity;

	FoodListGiveUpListener(FoodListUI ui) {
		activity = ui;
	}

	public final void onClick(DialogInterface dialog, int which) {
	    activity.finish();
	}
}
