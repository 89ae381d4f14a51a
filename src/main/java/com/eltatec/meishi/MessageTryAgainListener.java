/*
 * Handles the network error dialog's retry button: it reloads messages from the first page, then
 * dismisses the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class MessageTryAgainListener implements DialogInterface.OnClickListener {
	final MessageUI activity;

	MessageTryAgainListener(MessageUI activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.reloadMessages();
		dialog.dismiss();
	}

}
