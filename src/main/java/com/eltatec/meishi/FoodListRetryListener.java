/*
 * Handles "try again" by reloading the food list from the first page, then dismissing the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FoodListRetryListener implements DialogInterface.OnClickListener
{
	final FoodListUI activity;

	FoodListRetryListener(FoodListUI ui) {
		activity = ui;
	}

	public final void onClick(DialogInterface dialog, int which) {
	    activity.reload();
	    dialog.dismiss();
	}
}
