/*
 * Stand-in for Tencent open API's obfuscated class com.tencent.tauth.c: a(accessToken, callback)
 * fetches the OpenID that goes with an access token. With no QQ server the OpenID is derived
 * locally and stably from the token (MD5, 32 upper-case hex digits). The answer is posted to the
 * main thread, as the app's callbacks start AsyncTasks and touch views.
 */
package com.tencent.tauth;

import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class c {

	private c() {
	}

	public static void a(String accessToken, final com.tencent.tauth.b.c callback) {
		final String openId = openIdOf(accessToken);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.a(new com.tencent.tauth.a.a(openId));
			}
		});
	}

	private static String openIdOf(String accessToken) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					String.valueOf(accessToken).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
