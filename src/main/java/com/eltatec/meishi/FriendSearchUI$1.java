package com.eltatec.meishi;

import android.content.DialogInterface;

final class FriendSearchUI$1 implements DialogInterface.OnClickListener {
	final FriendSearchUI activity;

	FriendSearchUI$1(FriendSearchUI ui) {
		activity = ui;
	}

	public final void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	}
}
