/*
 * Cancel button of the search screen's message dialog: it only dismisses the dialog, and nothing
 * is sent.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FriendSearchCancelMessageListener implements DialogInterface.OnClickListener {
	final FriendSearchUI activity;

	FriendSearchCancelMessageListener(FriendSearchUI ui) {
		activity = ui;
	}

	public final void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	}
}
