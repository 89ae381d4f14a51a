/*
 * Retry choice after a failed logout: runs a new LogoutTask on the same path, because a task runs
 * only once, then dismisses the dialog.
 */
package com.eltatec.meishi.person;

import android.content.DialogInterface;

// [网络不可用] 重试退出
final class PersonInfoLogoutTryAgainListener implements DialogInterface.OnClickListener {
	final PersonInfoTopView topView;

	PersonInfoLogoutTryAgainListener(PersonInfoTopView topView) {
		this.topView = topView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new LogoutTask(topView).execute("/user-logout.html");
		dialog.dismiss();
	}
}
