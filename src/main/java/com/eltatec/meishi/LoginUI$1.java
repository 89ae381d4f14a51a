package com.eltatec.meishi;

import android.content.DialogInterface;

final class LoginUI$1 implements DialogInterface.OnClickListener {

	final LoginUI loginUi;
	
	LoginUI$1(LoginUI loginUi){
		this.loginUi = loginUi;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MeiShiUI.sendSetupTabs(loginUi);
	}

}
