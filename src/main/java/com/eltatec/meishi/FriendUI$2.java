/*
 * Try-again button of the network error dialog; it reloads the list from the first page, then
 * dismisses the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FriendUI$2 implements
		android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialoginterface, int i) {
		ui.reloadFriends();
		dialoginterface.dismiss();
	}

	final FriendUI ui;

	FriendUI$2(FriendUI friendui) {
		ui = friendui;
	}
}
