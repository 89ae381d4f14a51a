/*
 * Handles the give-up button of the registration network error dialog by finishing the register
 * screen without retrying.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

/**
 * Register give up listener.
 * 
 */
final class RegisterGiveUpListener implements DialogInterface.OnClickListener {
	final RegisterUI	activity;

	RegisterGiveUpListener(final RegisterUI activity) {
		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		this.activity.finish();
	}

}
