/*
 * Handles the retry button of the network-error dialog: it reloads the hot-food list from the
 * first page, which also clears loadFailed, and then closes the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class HotFoodRetryListener implements DialogInterface.OnClickListener {

	final HotFoodUI activity;

	HotFoodRetryListener(final HotFoodUI activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.reload();
		dialog.dismiss();
	}
}
