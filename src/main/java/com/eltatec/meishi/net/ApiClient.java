/*
 * Builds an Apache HttpClient with fixed timeouts, a versioned user agent and, when Wi-Fi is off,
 * the preferred APN proxy, then posts requests to paths under a base URL. postInquiry and
 * fetchString go through execute, which retries once on a runtime failure and rebuilds the client
 * and tries again on an I/O failure. uploadFile sends a multipart form straight through the
 * client. postInquiry, uploadFile and fetchString lock this object, so those calls run one at a
 * time on the shared client.
 */
package com.eltatec.meishi.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.params.CacheConfig;

/**
 * Sends API request to server and parsing returning response.
 */
public final class ApiClient {

	/**
	 * Joined by plain concatenation to the paths in postInquiry and uploadFile, so no slash is
	 * added between them.
	 */
	private String baseUrl = null;

	/**
	 * Timeouts in milliseconds, 30 seconds to connect and 60 seconds of socket inactivity, read
	 * only when configure builds a client.
	 */
	private int connectTimeout = 30 * 1000;
	private int socketTimeout = 60 * 1000;

	private Context context;
	private HttpClient client;

	public ApiClient(String baseUrl, Context context) {
		this.baseUrl = baseUrl;
		this.context = context;
		configure();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Configure the HttpClient to be used on this ApiClient object.
	 */
	private void configure() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, this.connectTimeout);
		HttpConnectionParams.setSoTimeout(params, this.socketTimeout);
		params.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/4.0 (compatible; MSIE 6.0; Android 1.5+; DEMO_APP; " +
				CacheConfig.getInstance().getAppVersion() + ";)");

		this.client = new DefaultHttpClient(params);

		// Set default proxy for path other than WIFI
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// A proxy is set only while the Wi-Fi radio is switched off; with Wi-Fi enabled, connected
		// or not, no proxy is set.
		if (!wifiManager.isWifiEnabled()) {
			final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
			Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					String proxy = c.getString(c.getColumnIndex("proxy"));
					if (proxy != null && proxy.trim().length() > 0) {
						// The APN's own port is not read; port 80 is always paired with the proxy
						// host.
						HttpHost proxyHost = new HttpHost(proxy, 80);
						this.client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
					}
				}
			}

		}
	}

	/**
	 * Execute the request with single retry attempt.
	 */
	private HttpResponse executeWithRetry(final HttpUriRequest request) throws IOException {
		// Only RuntimeExceptions trigger the second try here; an IOException from either call
		// escapes to execute. Returns null when both tries throw RuntimeExceptions.
		HttpResponse response = null;
		try {
			response = client.execute(request);
		} catch (RuntimeException e) {
			Logger.warn(e.getMessage(), e);
			try {
				response = client.execute(request);
			} catch (RuntimeException retryException) {
				Logger.warn(retryException.getMessage(), retryException);
				response = null;
			}
		}
		return response;
	}

	/**
	 * Post the inquiry (inqVal) to the given path.
	 */
	public final synchronized ApiResponse postInquiry(String path, Map inquiryValue) {
		HttpResponse response = null;

		try {
			HttpPost post = new HttpPost(baseUrl + path);

			List pairs = new ArrayList(1);
			if (inquiryValue != null) {
				// Adds a "checksum" entry of "0" to the caller's own map before it is serialized,
				// so the caller sees the map changed.
				inquiryValue.put("checksum", "0");
			}
			String inqStr = new JSONObject(inquiryValue).toString();

			// The whole inquiry travels as one form field, inqVal, holding the JSON text,
			// URL-encoded as UTF-8.
			pairs.add(new BasicNameValuePair("inqVal", inqStr));
			post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			response = execute(post);

			// A non-200 response is still returned: its body stays unread, parseJson then yields
			// null, and callers must check isSuccess.
			if (response != null) {
				ApiResponse apiResponse = new ApiResponse(response);
				apiResponse.parseJson();
				return apiResponse;
			}
		} catch (IOException e) {
			Logger.error(e.getMessage(), e);
		} catch (JSONException e) {
			Logger.error(e.getMessage(), e);
		} catch (ParseException e) {
			Logger.error(e.getMessage(), e);
		}
		// Null covers both a null response from execute and any I/O, JSON or parse failure, which
		// is only logged.
		return null;
	}

	/**
	 * Upload the file synchronously.
	 * 
	 * @return the returned ID of the file or null if unsuccessful.
	 */
	public final synchronized String uploadFile(String file, String objectType, String objectID, String label) {
		String resultId = null;
		try {
			HttpPost post = null;
			HttpResponse response = null;
			post = new HttpPost(baseUrl + "/file-upload");
			FileBody bin = new FileBody(new File(file));

			Map inqValMap = new HashMap();
			inqValMap.put("objectType", objectType);
			inqValMap.put("objectID", objectID);
			JSONObject inqVal = new JSONObject(inqValMap);

			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("rid", new StringBody("101"));
			reqEntity.addPart("files[]", bin);
			reqEntity.addPart("labels[]", new StringBody(label, Charset.forName("UTF-8")));
			reqEntity.addPart("inqVal[]", new StringBody(inqVal.toString()));
			CacheConfig config = CacheConfig.getInstance();
			reqEntity.addPart("username", new StringBody(config.getUsername()));
			reqEntity.addPart("access_key", new StringBody(config.getAccessKey()));
			reqEntity.addPart("version", new StringBody(config.getAppVersion()));
			post.setEntity(reqEntity);

			// Goes straight to the client, so this upload gets neither the retry nor the client
			// rebuild of execute.
			response = client.execute(post);
			ApiResponse apiResponse = new ApiResponse(response);
			apiResponse.parseJson();
			// An ID is returned only for HTTP 200 with a JSON "code" of 1; any other outcome
			// leaves null.
			if (apiResponse.isSuccess() && apiResponse.isCodeOne()) {
				resultId = apiResponse.getString("id");
			}
		} catch (IOException e) {
			Logger.error("", e);
		} catch (JSONException e) {
			Logger.error("", e);
		}
		return resultId;
	}

	/**
	 * Execute the HttpUriRequest and return String entity.
	 */
	public final String fetchString(HttpUriRequest request, final String encoding) throws IOException {

		String response = null;
		HttpResponse result = null;
		// Shares the object lock with postInquiry and uploadFile. An IOException from execute is
		// logged and leaves the result null, while one from reading the entity is thrown to the
		// caller.
		synchronized (this) {
			try {
				result = execute(request);
			} catch (IOException e) {
				Logger.error(e.getMessage(), e);
			}

			if (result != null && result.getStatusLine() != null) {
				int status = result.getStatusLine().getStatusCode();
				if (status == HttpStatus.SC_OK) {
					HttpEntity httpEntity = result.getEntity();
					if (httpEntity != null) {
						response = EntityUtils.toString(httpEntity, encoding);
						// The entity is consumed on both branches so the connection is released
						// for the next request on this client.
						httpEntity.consumeContent();
					}
				} else if (result.getEntity() != null) {
					result.getEntity().consumeContent();
				}
			}
		}
		return response;

	}

	/**
	 * Execute the HttpUriRequest and return HTTP response with single retry attempt.
	 */
	public final HttpResponse execute(HttpUriRequest request) throws IOException {
		HttpResponse result = null;
		try {
			// Worked case: a RuntimeException then an IOException triggers a rebuild, after which
			// two more tries can run, so one call may send the request up to four times.
			result = executeWithRetry(request);
		} catch (IOException ex) {
			// On I/O failure, rebuild the client and retry once
			client.getConnectionManager().shutdown();
			configure();
			// A second I/O failure here is not caught and reaches the caller.
			result = executeWithRetry(request);
		}
		return result;
	}

}
