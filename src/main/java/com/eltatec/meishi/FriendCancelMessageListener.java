/*
 * Cancel button of the message dialog; it only dismisses the dialog, and nothing is sent.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FriendCancelMessageListener implements
		android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}

	final FriendUI ui;

	FriendCancelMessageListener(FriendUI friendui) {
		ui = friendui;
	}
}
