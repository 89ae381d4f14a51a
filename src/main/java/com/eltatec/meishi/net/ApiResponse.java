package com.eltatec.meishi.net;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.eltatec.meishi.image.JsonListParser;
import com.eltatec.meishi.util.Logger;

/**
 * Wraps an HTTP response and its parsed JSON body.
 */
public final class ApiResponse {
	private HttpResponse response;
	private int statusCode = Integer.MIN_VALUE;
	private String body = null;
	private JSONObject json = null;

	protected ApiResponse(HttpResponse response) throws IOException {
		this.response = response;
		if (response.getStatusLine() != null) {
			this.statusCode = response.getStatusLine().getStatusCode();
		}
		if (this.statusCode == HttpStatus.SC_OK) {
			HttpEntity httpEntity = this.response.getEntity();
			if (httpEntity != null) {
				this.body = EntityUtils.toString(httpEntity, "UTF-8");
				httpEntity.consumeContent();
			}

		} else if (this.response.getEntity() != null) {
			this.response.getEntity().consumeContent();
		}
	}

	/**
	 * Return JSON integer attribute of the key.
	 */
	public final int getInt(final String key) {
		int ret = Integer.MIN_VALUE;
		if (json != null && json.has(key)) {
			try {
				ret = json.getInt(key);
			} catch (JSONException e) {
				Logger.error(e.getMessage(), e);
			}
		}
		return ret;
	}

	/**
	 * Return List of JsonModel of the key.
	 */
	public final List parseList(String key, JsonModel model) {
		return JsonListParser.parse(json, key, model);
	}

	/**
	 * Parse the response body into JSON and return it.
	 */
	public final JSONObject parseJson() throws JSONException {
		JSONObject ret = null;
		if (body != null) {
			ret = new JSONObject(body);
			this.json = ret;
		}
		return ret;
	}

	/**
	 * Return JSON attribute of the key.
	 */
	public final String getString(final String key) {
		String ret = null;
		if (json != null && json.has(key)) {
			try {
				ret = json.getString(key);
			} catch (JSONException e) {
				Logger.error(e.getMessage(), e);
			}
		}
		return ret;
	}

	/**
	 * Return true when response was successful.
	 */
	public final boolean isSuccess() {
		return statusCode == HttpStatus.SC_OK;
	}

	/**
	 * Return true if code value is 1.
	 */
	public final boolean isCodeOne() {
		return 1 == getInt("code");
	}
}
