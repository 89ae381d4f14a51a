/*
 * Give-up handler for LoginUI: it skips the login retry and hands the activity to
 * MeiShiUI.sendSetupTabs.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class LoginGiveUpListener implements DialogInterface.OnClickListener {

	final LoginUI loginUi;
	
	LoginGiveUpListener(LoginUI loginUi){
		this.loginUi = loginUi;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MeiShiUI.sendSetupTabs(loginUi);
	}

}
