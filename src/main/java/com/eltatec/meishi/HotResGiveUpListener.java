/*
 * Handles the give-up button of the network-error dialog by asking MeiShiUI to set up its tabs
 * again from the restaurant screen.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class HotResGiveUpListener implements DialogInterface.OnClickListener {

	final HotResUI activity;

	HotResGiveUpListener(final HotResUI activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
        MeiShiUI.sendSetupTabs(activity);
	}
}
