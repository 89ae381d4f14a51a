/*
 * Handles the try-again button of the profile network error dialog: reload clears the profile and
 * fetches it again, and then the dialog is dismissed.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

/**
 * Try again listener of the network error dialog.
 * 
 */
final class PersonInfoTryAgainListener implements DialogInterface.OnClickListener {
	final PersonInfoUI	activity;

	PersonInfoTryAgainListener(final PersonInfoUI activity) {
		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		this.activity.reload();
		dialog.dismiss();
	}

}
