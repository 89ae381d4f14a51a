/*
 * Handles the network error dialog's give-up button: it simply finishes MessageUI.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class MessageUI$1 implements DialogInterface.OnClickListener {
	final MessageUI activity;

	MessageUI$1(MessageUI activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
