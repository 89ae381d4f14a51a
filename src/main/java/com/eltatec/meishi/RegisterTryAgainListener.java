/*
 * Handles the try-again button of the registration network error dialog. It marks the activity as
 * retried, starts a new RegisterTask on "/user-register.html" and dismisses the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

/**
 * Register try again listener.
 * 
 */
final class RegisterTryAgainListener implements DialogInterface.OnClickListener {
	final RegisterUI activity;

	RegisterTryAgainListener(final RegisterUI activity) {
		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		this.activity.retried = true;
		// register
		new RegisterTask(this.activity).execute("/user-register.html");
		dialog.dismiss();
	}

}
