/*
 * Cancel choice of the logout confirmation: it dismisses the dialog without starting a logout.
 */
package com.eltatec.meishi.person;

import android.content.DialogInterface;

// [退出] 取消
final class PersonInfoLogoutCancelListener implements DialogInterface.OnClickListener {
	final PersonInfoTopView topView;

	PersonInfoLogoutCancelListener(PersonInfoTopView topView) {
		this.topView = topView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
