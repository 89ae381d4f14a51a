/*
 * Holds an OAuth token and secret together with an app key and an app type. parseFromJson fills
 * them from JSON, and newObject gives an empty instance to fill.
 */
package com.eltatec.meishi.data;

import com.eltatec.meishi.net.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Oauth implements JsonModel {
	private static final long serialVersionUID = 1L;
	private String appKey;
	private String appType;
	private String token;
	private String tokenSecret;

	public String getAppKey() {
		return this.appKey;
	}

	public String getAppType() {
		return this.appType;
	}

	public String getToken() {
		return this.token;
	}

	public String getTokenSecret() {
		return this.tokenSecret;
	}

	public Oauth newObject() {
		return new Oauth();
	}

	public void parseFromJson(final JSONObject json) throws JSONException {
		this.setAppType(json.getString("app_type"));
		this.setAppKey(json.getString("app_key"));
		// The token comes from the oauth_token_key entry and the secret from oauth_token_secret.
		// Any missing key throws JSONException, and fields read before it keep their new values.
		this.setToken(json.getString("oauth_token_key"));
		setTokenSecret(json.getString("oauth_token_secret"));
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}
}
