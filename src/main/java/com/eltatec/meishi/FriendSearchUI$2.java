package com.eltatec.meishi;

import android.content.DialogInterface;

final class FriendSearchUI$2 implements DialogInterface.OnClickListener {
	final FriendSearchUI activity;

	FriendSearchUI$2(FriendSearchUI ui) {
		activity = ui;
	}

	public final void onClick(DialogInterface dialog, int which) {
	    activity.reload();
	    dialog.dismiss();
	}
}
