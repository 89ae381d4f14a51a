/*
 * Handles the try-again button of the nearby-food network error dialog: reloadFoods restarts
 * loading from page zero, and then the dialog is dismissed.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

/**
 * Try again listener of the network error dialog.
 * 
 */
final class NearbyFoodTryAgainListener implements DialogInterface.OnClickListener {
	final NearbyFoodUI activity;

	NearbyFoodTryAgainListener(final NearbyFoodUI activity) {
		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		this.activity.reloadFoods();
		dialog.dismiss();
	}

}
