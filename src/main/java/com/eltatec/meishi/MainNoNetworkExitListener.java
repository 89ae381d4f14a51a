/*
 * Handles the confirm button of the no-network dialog: it stops CheckNewMessageService and
 * finishes MeiShiUI, closing the dialog with it.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class MainNoNetworkExitListener implements DialogInterface.OnClickListener {
	final MeiShiUI activity;

	MainNoNetworkExitListener(MeiShiUI activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		MeiShiUI.stopMessageService(activity);
		activity.finish();
	}

}
