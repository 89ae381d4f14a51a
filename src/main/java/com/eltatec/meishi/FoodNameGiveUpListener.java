/*
 * Give-up button of the network error dialog; it finishes GetFoodNameUI without setting a result,
 * so the caller gets no foodname.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FoodNameGiveUpListener implements
		android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialog, int which) {
		ui.finish();
	}

	final GetFoodNameUI ui;

	FoodNameGiveUpListener(GetFoodNameUI ui) {
		this.ui = ui;
	}
}
