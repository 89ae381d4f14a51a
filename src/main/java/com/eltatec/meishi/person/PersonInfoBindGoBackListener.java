/*
 * Cancel choice of the account binding dialog: it only dismisses the dialog and neither binds nor
 * unbinds anything.
 */
package com.eltatec.meishi.person;

import android.content.DialogInterface;

// [切换] 取消
final class PersonInfoBindGoBackListener implements DialogInterface.OnClickListener {
	final PersonInfoTopView topView;

	PersonInfoBindGoBackListener(PersonInfoTopView topView) {
		this.topView = topView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
