/*
 * Stand-in for Tencent open API's obfuscated class com.tencent.tauth.b.d: a(url, method, params)
 * calls a graph.qq.com API and returns the reply text. With no QQ server it answers the two APIs
 * the app uses locally, from what it is sent:
 * - user/get_info: {"ret":0,"msg":"ok","data":{"nick","head","name"}}, nick and name built from
 *   the openid; head is empty (there is no avatar to download).
 * - t/add_pic_t: {"ret":0,"msg":"ok"} when access_token, openid, content and pic are all present,
 *   else a non-zero ret.
 * Without access_token or openid the reply is {"ret":-1,...} with no data. Any other URL fails
 * with an IOException, as the real service cannot be reached.
 */
package com.tencent.tauth.b;

import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class d {

	private d() {
	}

	public static String a(String url, String method, Bundle params) throws IOException {
		String token = params == null ? null : params.getString("access_token");
		String openId = params == null ? null : params.getString("openid");
		try {
			JSONObject reply = new JSONObject();
			if (url != null && url.contains("graph.qq.com/user/get_info")) {
				if (isBlank(token) || isBlank(openId)) {
					return reply.put("ret", -1).put("msg", "access_token or openid missing")
							.toString();
				}
				String shortId = openId.length() > 8 ? openId.substring(0, 8) : openId;
				JSONObject data = new JSONObject();
				data.put("nick", "QQ" + shortId);
				data.put("head", "");
				data.put("name", "qq_" + shortId.toLowerCase());
				return reply.put("ret", 0).put("msg", "ok").put("data", data).toString();
			}
			if (url != null && url.contains("graph.qq.com/t/add_pic_t")) {
				if (isBlank(token) || isBlank(openId)) {
					return reply.put("ret", -1).put("msg", "access_token or openid missing")
							.toString();
				}
				byte[] pic = params.getByteArray("pic");
				if (isBlank(params.getString("content")) || pic == null || pic.length == 0) {
					return reply.put("ret", 1).put("msg", "content or pic missing").toString();
				}
				return reply.put("ret", 0).put("msg", "ok").toString();
			}
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
		throw new IOException("cannot reach " + url);
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
