/*
 * Receives an authorisation broadcast for LoginUI, logging only whether an access token came and
 * its expires_in value, not the token itself.
 */
package com.eltatec.meishi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.c;

public class LoginAuthReceiver extends BroadcastReceiver {

	final LoginUI loginUi;
	
	public LoginAuthReceiver(LoginUI loginUi){
		this.loginUi = loginUi;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String raw = bundle.getString("raw");
        String access_token = bundle.getString("access_token");
        String expires_in = bundle.getString("expires_in");
        String error = bundle.getString("error");
        Log.i("AuthReceiver",
                String.format(
                        "access_token received:%s, expires_in:%s",
                        access_token != null, expires_in));

        // Without a token nothing more happens. With one, the token is first stored on
        // loginUi.accessToken, which QqLoginTask later reads for its request.
        if (access_token != null) {
            loginUi.accessToken = access_token;
            c.a(access_token, loginUi);
        }
	}
	 
}
