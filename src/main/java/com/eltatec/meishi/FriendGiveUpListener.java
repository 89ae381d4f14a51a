/*
 * Give-up button of the network error dialog; it finishes the FriendUI it was built with.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FriendGiveUpListener implements
		android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialoginterface, int i) {
		ui.finish();
	}

	final FriendUI ui;

	FriendGiveUpListener(FriendUI friendui) {
		ui = friendui;
	}
}
