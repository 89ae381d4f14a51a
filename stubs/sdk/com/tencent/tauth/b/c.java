/*
 * Stand-in for Tencent open API's obfuscated interface com.tencent.tauth.b.c: the callback of
 * com.tencent.tauth.c.a, given a com.tencent.tauth.a.a holding the OpenID.
 */
package com.tencent.tauth.b;

public interface c {

	void a(Object result);
}
