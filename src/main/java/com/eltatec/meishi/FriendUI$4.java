/*
 * Cancel button of the message dialog; it only dismisses the dialog, and nothing is sent.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FriendUI$4 implements
		android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}

	final FriendUI ui;

	FriendUI$4(FriendUI friendui) {
		ui = friendui;
	}
}
