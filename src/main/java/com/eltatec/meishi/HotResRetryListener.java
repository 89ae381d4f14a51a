/*
 * Handles the retry button of the network-error dialog: it clears loadFailed, reloads restaurants
 * from the first page, and dismisses the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class HotResRetryListener implements DialogInterface.OnClickListener {

	final HotResUI activity;

	HotResRetryListener(final HotResUI activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.loadFailed = false;
		activity.reload();
		dialog.dismiss();
	}
}
