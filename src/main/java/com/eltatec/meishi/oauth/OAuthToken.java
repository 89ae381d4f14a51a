/*
 * Mutable holder for an OAuth token and its secret; both stay null until set, and buildAuthHeader
 * signs with an empty secret when the secret is null.
 */
package com.eltatec.meishi.oauth;

/**
 * OAuth令牌: token和token secret (request token或access token).
 */
public final class OAuthToken {
	private String token;
	private String tokenSecret;

	public final String getToken() {
		return token;
	}

	public final void setToken(final String token) {
		this.token = token;
	}

	public final String getTokenSecret() {
		return tokenSecret;
	}

	public final void setTokenSecret(final String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}
}
