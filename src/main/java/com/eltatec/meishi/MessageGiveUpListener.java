/*
 * Handles the network error dialog's give-up button: it simply finishes MessageUI.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class MessageGiveUpListener implements DialogInterface.OnClickListener {
	final MessageUI activity;

	MessageGiveUpListener(MessageUI activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
