/*
 * Try-again handler for LoginUI: it clears loginPending, which the login tasks set on a missing
 * response, and reruns the password login unless isWeiboSite is set. The dialog is dismissed
 * either way.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class LoginTryAgainListener implements DialogInterface.OnClickListener {

	final LoginUI loginUi;
	
	LoginTryAgainListener(LoginUI loginUi){
		this.loginUi = loginUi;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		loginUi.loginPending = false;
		if(!loginUi.isWeiboSite){
			PasswordLoginTask task = new PasswordLoginTask(loginUi);
			task.execute(new String[]{"/user-login.html"});
		}
		dialog.dismiss();
	}

}
