/*
 * Handles the exit dialog's cancel button: after dismissing it, it puts "foodtab" back into an
 * emptied tabHistory so later back presses have an entry to compare with.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class MainExitCancelListener implements DialogInterface.OnClickListener {
	final MeiShiUI activity;

	MainExitCancelListener(MeiShiUI activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		if (activity.tabHistory.isEmpty()) {
			activity.tabHistory.add("foodtab");
		}

	}

}
