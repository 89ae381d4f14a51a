/*
 * Receives an authorization result broadcast and logs only which of its values are present. When
 * an access token arrived, it stores the token on the PersonInfoTopView and passes it on together
 * with that view.
 */
package com.eltatec.meishi.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PersonInfoAuthReceiver extends BroadcastReceiver {
	final PersonInfoTopView topView;

	public PersonInfoAuthReceiver(PersonInfoTopView topView) {
		this.topView = topView;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Bundle extras = intent.getExtras();
		String raw = extras
				.getString("raw");
		String accessToken = extras
				.getString("access_token");
		String expiresIn = extras
				.getString("expires_in");
		extras.getString("error");
		// 授权信息不写入日志，只记录是否存在
		Log.i("AuthReceiver", String.format(
				"raw: %s, access_token:%s, expires_in:%s",
				new Object[] { raw != null ? "***" : null,
						accessToken != null ? "***" : null,
						expiresIn }));
		// Without a token, nothing on the view changes.
		if (accessToken != null) {
			topView.accessToken = accessToken;
			com.tencent.tauth.c.a(accessToken, topView);
		}
	}
}
