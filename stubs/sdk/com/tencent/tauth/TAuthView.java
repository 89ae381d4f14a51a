/*
 * Stand-in for Tencent open API's TAuthView: the QQ sign-in screen. There is no QQ server to sign
 * in with, so when started (extras client_id, scope, target, callback) it at once grants a fresh
 * random access token: it sends the broadcast com.tencent.auth.BROWSER, limited to this app, with
 * the extras access_token, expires_in and raw (no error), and finishes.
 * Needs a manifest entry: <activity android:name="com.tencent.tauth.TAuthView" />.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.security.SecureRandom;

public class TAuthView extends Activity {
	private static final String EXPIRES_IN = "7776000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02X", b & 0xff));
		}
		Intent reply = new Intent("com.tencent.auth.BROWSER");
		reply.setPackage(getPackageName());
		reply.putExtra("access_token", token.toString());
		reply.putExtra("expires_in", EXPIRES_IN);
		reply.putExtra("raw", "access_token=" + token + "&expires_in=" + EXPIRES_IN);
		sendBroadcast(reply);
		finish();
	}
}
