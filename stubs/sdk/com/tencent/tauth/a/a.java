/*
 * Stand-in for Tencent open API's obfuscated class com.tencent.tauth.a.a: the OpenID result
 * handed to a com.tencent.tauth.b.c callback; a() is the OpenID.
 */
package com.tencent.tauth.a;

public class a {
	private final String openId;

	public a(String openId) {
		this.openId = openId;
	}

	public String a() {
		return openId;
	}
}
