/*
 * Try-again handler for FriendSearchUI: it calls reload, then dismisses the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FriendSearchTryAgainListener implements DialogInterface.OnClickListener {
	final FriendSearchUI activity;

	FriendSearchTryAgainListener(FriendSearchUI ui) {
		activity = ui;
	}

	public final void onClick(DialogInterface dialog, int which) {
	    activity.reload();
	    dialog.dismiss();
	}
}
