/*
 * Handles the exit dialog's OK button: it dismisses the dialog, stops CheckNewMessageService and
 * finishes MeiShiUI.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class MainExitListener implements DialogInterface.OnClickListener {
	final MeiShiUI activity;

	MainExitListener(MeiShiUI activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		MeiShiUI.stopMessageService(activity);
		activity.finish();
	}

}
