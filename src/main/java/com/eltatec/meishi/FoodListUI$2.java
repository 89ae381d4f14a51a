/*
 * Handles "try again" by reloading the food list from the first page, then dismissing the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FoodListUI$2 implements DialogInterface.OnClickListener
{
	final FoodListUI activity;

	FoodListUI$2(FoodListUI ui) {
		activity = ui;
	}

	public final void onClick(DialogInterface dialog, int which) {
	    activity.reload();
	    dialog.dismiss();
	}
}
