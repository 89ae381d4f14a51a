/*
 * Give-up handler for FriendSearchUI: it only dismisses the dialog and leaves the activity open,
 * unlike FriendGiveUpListener, which finishes it.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class FriendSearchGiveUpListener implements DialogInterface.OnClickListener {
	final FriendSearchUI activity;

	FriendSearchGiveUpListener(FriendSearchUI ui) {
		activity = ui;
	}

	public final void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	}
}
