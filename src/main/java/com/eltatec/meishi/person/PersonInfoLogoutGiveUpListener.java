/*
 * Give-up choice of the network error dialog shown during logout: it dismisses the dialog and
 * retries nothing.
 */
package com.eltatec.meishi.person;

import android.content.DialogInterface;

// [网络不可用] 放弃
final class PersonInfoLogoutGiveUpListener implements DialogInterface.OnClickListener {
	final PersonInfoTopView topView;

	PersonInfoLogoutGiveUpListener(PersonInfoTopView topView) {
		this.topView = topView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
