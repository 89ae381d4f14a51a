/*
 * Try-again button of the network error dialog. It clears retryPending, restarts the food name
 * query when a restaurant id is set, then dismisses the dialog. Without an id, only the flag is
 * cleared.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FoodNameRetryListener implements
		android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialog, int which) {
		ui.retryPending = false;
		if (ui.restId != null) {
			FoodNameLoadTask foodNameLoadTask = new FoodNameLoadTask(ui);
			foodNameLoadTask.execute(new String[] { "/food-inquire.html" });
		}
		dialog.dismiss();
	}

	final GetFoodNameUI ui;

	FoodNameRetryListener(GetFoodNameUI ui) {
		this.ui = ui;
	}
}
