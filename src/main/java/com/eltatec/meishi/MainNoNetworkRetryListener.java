/*
 * Handles the try-again button of the no-network dialog: it dismisses the dialog and runs a new
 * CheckConnectionTask for the same MeiShiUI.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class MainNoNetworkRetryListener implements DialogInterface.OnClickListener {
	final MeiShiUI activity;

	MainNoNetworkRetryListener(MeiShiUI activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		new CheckConnectionTask(activity).execute(new String[] {});
	}

}
