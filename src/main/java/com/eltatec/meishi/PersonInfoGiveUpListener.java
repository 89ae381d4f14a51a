/*
 * Handles the give-up button of the profile network error dialog by passing the activity to
 * MeiShiUI.sendSetupTabs, leaving the dialog itself alone.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

/**
 * Give up listener of the network error dialog.
 * 
 */
final class PersonInfoGiveUpListener implements DialogInterface.OnClickListener {
	final PersonInfoUI	activity;

	PersonInfoGiveUpListener(final PersonInfoUI activity) {
		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		MeiShiUI.sendSetupTabs(this.activity);
	}

}
