/*
 * Try-again button of the network error dialog; it reloads the list from the first page, then
 * dismisses the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FriendTryAgainListener implements
		android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialoginterface, int i) {
		ui.reloadFriends();
		dialoginterface.dismiss();
	}

	final FriendUI ui;

	FriendTryAgainListener(FriendUI friendui) {
		ui = friendui;
	}
}
