/*
 * Signs OAuth 1.0 requests with HMAC-SHA1 and sends them to the API whose base URL is the
 * sina_api_url resource. A header from buildAuthHeader only verifies when it was built from the
 * same full URL, method and form parts as the request actually sent. sendRequest appends its path
 * to apiUrl and hands the request to the shared ApiClient. submitLogin posts a login form and
 * extracts the verifier, and parseUser reads the account reply. downloadPicture saves an image
 * into the cache while holding the client's lock, which EventLoadTask also takes.
 */
package com.eltatec.meishi.oauth;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Base64;

import com.eltatec.meishi.R;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.util.Logger;

/**
 * 新浪微博OAuth 1.0 (HMAC-SHA1签名) 工具: 签名, 发送请求到新浪API (地址取自字符串资源sina_api_url),
 * 提交授权表单取得pin码, 下载头像.
 */
public final class OAuthUtil {
	private static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";
	private static final String CONSUMER_SECRET = "YOUR_SINA_APP_SECRET";

	/** downloadPicture保存的文件名, 位于缓存目录. */
	public static String pictureFileName = "weibo_picture.jpg";

	private static final Random random = new Random();

	private OAuthUtil() {
	}

	/**
	 * OAuth 1.0的Authorization头. 有表单参数时按POST签名, 否则按GET; URL的查询参数也参与签名.
	 */
	public static String buildAuthHeader(final String url, final FormPart[] formParts, final OAuthToken token) {
		final Map<String, String> oauth = new HashMap<String, String>();
		oauth.put("oauth_consumer_key", CONSUMER_KEY);
		// The random hex nonce and the timestamp in seconds make each signature unique.
		oauth.put("oauth_nonce", Long.toHexString(random.nextLong()));
		oauth.put("oauth_signature_method", "HMAC-SHA1");
		oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		oauth.put("oauth_version", "1.0");
		// Without a token, oauth_token is left out of both the signature and the header.
		if (token != null) {
			oauth.put("oauth_token", token.getToken());
		}
		// Every OAuth, query and form parameter is percent-encoded here exactly once, as
		// key=value, before sorting.
		final List<String> params = new ArrayList<String>();
		for (String key : oauth.keySet()) {
			params.add(encode(key) + "=" + encode(oauth.get(key)));
		}
		final int q = url.indexOf('?');
		if (q >= 0) {
			// Query pairs are decoded first, so pairs already escaped in the URL are not escaped
			// twice; a pair without '=' gets an empty value, so "flag" becomes "flag=".
			for (String pair : url.substring(q + 1).split("&")) {
				final int eq = pair.indexOf('=');
				params.add(encode(decode(eq < 0 ? pair : pair.substring(0, eq))) + "="
						+ encode(eq < 0 ? "" : decode(pair.substring(eq + 1))));
			}
		}
		if (formParts != null) {
			for (FormPart part : formParts) {
				params.add(encode(part.name) + "=" + encode(part.value));
			}
		}
		// Sorting fixes the parameter order regardless of the HashMap's iteration order, so the
		// server can rebuild the same string.
		Collections.sort(params);
		final StringBuilder normalized = new StringBuilder();
		for (String param : params) {
			normalized.append(normalized.length() == 0 ? "" : "&").append(param);
		}
		// The base string joins the method, the URL without its query and the joined parameters
		// with '&', each part encoded; for example, GET on "path?count=5" starts "GET&path&", with
		// count=5 appearing as count%3D5.
		final String base = (formParts == null ? "GET" : "POST") + "&" + encode(q < 0 ? url : url.substring(0, q))
				+ "&" + encode(normalized.toString());
		// The signing key is the encoded consumer secret and token secret joined by '&'; with no
		// token secret it ends in a bare '&'.
		final String key = encode(CONSUMER_SECRET) + "&"
				+ encode(token == null || token.getTokenSecret() == null ? "" : token.getTokenSecret());
		// The signature is added only after the base string is built, so it is never part of what
		// it signs, yet it is still sent in the header.
		oauth.put("oauth_signature", sign(key, base));
		final StringBuilder header = new StringBuilder("OAuth ");
		for (String name : oauth.keySet()) {
			// "OAuth " is six characters long, so a length of 6 means nothing has been appended
			// yet and the first entry gets no comma; every value is encoded and quoted.
			header.append(header.length() == 6 ? "" : ", ").append(name).append("=\"")
					.append(encode(oauth.get(name))).append('"');
		}
		return header.toString();
	}

	/**
	 * 每个请求都带的HTTP头.
	 */
	public static Map<String, String> commonParams() {
		// A new map is built on each call, so one caller can add headers without affecting
		// another.
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept-Charset", "UTF-8");
		return headers;
	}

	/**
	 * GET新浪API的path, 返回应答正文 (非200时为null).
	 */
	public static String sendRequest(final ApiClient client, final String path, final Map<String, String> headers)
			throws IOException {
		return send(client, new HttpGet(apiUrl(client) + path), headers);
	}

	/**
	 * 以表单参数POST新浪API的path, 返回应答正文 (非200时为null).
	 */
	public static String sendRequest(final ApiClient client, final String path, final Map<String, String> headers,
			final FormPart[] formParts) throws IOException {
		final HttpPost post = new HttpPost(apiUrl(client) + path);
		final List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		// Form parts are sent UTF-8 form-encoded, the same encoding used when they are signed.
		for (FormPart part : formParts) {
			pairs.add(new BasicNameValuePair(part.name, part.value));
		}
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return send(client, post, headers);
	}

	/**
	 * 提交授权表单 (URL中的oauth_token, action=submit, userId, passwd), 返回应答中的oauth_verifier (pin码),
	 * 失败时为null.
	 */
	public static String submitLogin(final String url) {
		try {
			// The URL must contain '?': the part before it is the POST target, and the query after
			// it becomes the form body exactly as written, with no further encoding.
			final int q = url.indexOf('?');
			final HttpURLConnection conn = (HttpURLConnection) new URL(url.substring(0, q)).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			final OutputStream out = conn.getOutputStream();
			out.write(url.substring(q + 1).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			final InputStream in = conn.getInputStream();
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			// Keeps reading until read returns -1 (or 0), so the whole body is collected before
			// matching.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				body.write(buffer, 0, n);
			}
			in.close();
			conn.disconnect();
			// Takes the first oauth_verifier made of letters and digits; no match, a non-200
			// status or an IOException all give null.
			final Matcher m = Pattern.compile("oauth_verifier=([0-9A-Za-z]+)").matcher(body.toString("UTF-8"));
			return m.find() ? m.group(1) : null;
		} catch (IOException e) {
			Logger.warn(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 解析account/verify_credentials.json的应答, 返回用户id, 昵称 (screen_name), 头像地址 (profile_image_url);
	 * 应答为null或不是这样的JSON时为null.
	 */
	public static String[] parseUser(final String json) {
		if (json == null) {
			return null;
		}
		try {
			final JSONObject user = new JSONObject(json);
			// A missing key or unparsable text throws JSONException and yields null rather than a
			// partial array.
			return new String[] { user.getString("id"), user.getString("screen_name"),
					user.getString("profile_image_url") };
		} catch (JSONException e) {
			Logger.warn(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 下载图片到缓存目录的pictureFileName, 以便上传.
	 */
	public static void downloadPicture(final ApiClient client, final String url) {
		try {
			// Holding the client's lock keeps this download from overlapping other requests that
			// take the same lock.
			synchronized (client) {
				final HttpResponse response = client.execute(new HttpGet(url));
				if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The path is the cache directory string joined directly to the name, so any
					// separator must come from getCacheDir's value; an existing file is
					// overwritten.
					final OutputStream out = new FileOutputStream(
							new File(CacheConfig.getInstance().getCacheDir() + pictureFileName));
					// The whole picture is read into memory before it is written.
					out.write(EntityUtils.toByteArray(response.getEntity()));
					out.close();
				} else if (response != null) {
					// Consuming the body on other statuses frees the connection.
					EntityUtils.consume(response.getEntity());
				}
			}
		} catch (IOException e) {
			Logger.warn(e.getMessage(), e);
		}
	}

	private static String apiUrl(final ApiClient client) {
		// Read from the client's Context resources on each call.
		return client.getContext().getString(R.string.sina_api_url);
	}

	private static String send(final ApiClient client, final HttpUriRequest request, final Map<String, String> headers)
			throws IOException {
		for (String name : headers.keySet()) {
			request.addHeader(name, headers.get(name));
		}
		// Headers are added first; the result and its error handling come from
		// ApiClient.fetchString.
		return client.fetchString(request, "UTF-8");
	}

	private static String sign(final String key, final String base) {
		try {
			final Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			// NO_WRAP keeps the Base64 signature on a single line, as a header value needs.
			return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Failures here mean the platform lacks HmacSHA1 or UTF-8; they are rethrown unchecked
			// instead of being returned.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(final String s) {
		try {
			// URLEncoder does form encoding, so '+' for a space becomes %20, '*' becomes %2A and
			// '~' stays plain, as OAuth encoding needs; for example, "a b*~" gives "a%20b%2A~",
			// and null encodes as an empty string.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(final String s) {
		try {
			// Turns '+' into a space as well as undoing %XX escapes.
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
