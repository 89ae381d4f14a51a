/*
 * Handles the give-up button of the network-error dialog by asking MeiShiUI to set up its tabs
 * again from the hot-food screen.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class HotFoodGiveUpListener implements DialogInterface.OnClickListener {

	final HotFoodUI activity;

	HotFoodGiveUpListener(final HotFoodUI activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
        MeiShiUI.sendSetupTabs(activity);
	}
}
