/*
 * Handles the reply dialog's cancel button: it only dismisses the dialog, and nothing is sent.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class MessageCancelReplyListener implements DialogInterface.OnClickListener {
	final MessageUI activity;

	MessageCancelReplyListener(MessageUI messageUI) {
		this.activity = messageUI;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}

}
