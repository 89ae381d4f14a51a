/*
 * Confirm choice of logout: starts a LogoutTask against /user-logout.html; this handler does not
 * dismiss the dialog itself.
 */
package com.eltatec.meishi.person;

import android.content.DialogInterface;

// 第一次［退出］
final class PersonInfoLogoutListener implements DialogInterface.OnClickListener {
	final PersonInfoTopView topView;

	PersonInfoLogoutListener(PersonInfoTopView topView) {
		this.topView = topView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new LogoutTask(topView).execute("/user-logout.html");
	}
}
