/*
 * Handles the reply dialog's cancel button: it only dismisses the dialog, and nothing is sent.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class MessageUI$4 implements DialogInterface.OnClickListener {
	final MessageUI activity;

	MessageUI$4(MessageUI messageUI) {
		this.activity = messageUI;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}

}
