/*
 * Handles the give-up button of the nearby-food network error dialog by passing the activity to
 * MeiShiUI.sendSetupTabs; the dialog is not dismissed here.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

/**
 * Give up listener of the network error dialog.
 * 
 */
final class NearbyFoodGiveUpListener implements DialogInterface.OnClickListener {
	final NearbyFoodUI activity;

	NearbyFoodGiveUpListener(final NearbyFoodUI activity) {
		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		MeiShiUI.sendSetupTabs(this.activity);
	}

}
