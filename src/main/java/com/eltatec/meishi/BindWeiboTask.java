/*
 * Binds the user's account to Weibo in the background, using an OAuth sign-in driven by the user
 * name and password typed into the SynchronousUI screen. onPreExecute shows a progress dialog and
 * status text. doInBackground gets a request token, submits the login to obtain a PIN, trades the
 * PIN for an access token, fetches the account's id, nickname and picture, and registers the
 * binding with the app's own server. When the server confirms the binding, the local AppUser row
 * receives the new token pair. onPostExecute dismisses the dialog and either shows the server
 * reply or shows the check-account error when null came back.
 */
package com.eltatec.meishi;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.eltatec.meishi.data.AppUser;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.oauth.FormPart;
import com.eltatec.meishi.oauth.OAuthToken;
import com.eltatec.meishi.oauth.OAuthUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class BindWeiboTask extends AsyncTask {
	BindWeiboTask(SynchronousUI activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Screen whose inputs, progress dialog and status widgets this task reads and updates.
	 */
	final SynchronousUI activity;

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object o) {
		ApiResponse res = (ApiResponse) o;
		// Dismissed before either branch, so the dialog opened in onPreExecute closes on success
		// and failure alike.
		activity.progressDialog.dismiss();
		// A null result means some stage aborted: a network error, no PIN, an unreadable profile
		// or a failed local database update.
		if(res != null){
			SynchronousUI.showBindResult(activity,res);
		}else {
			activity.statusBar.showError(R.string.checkweibo);
			activity.statusText.setText(activity.getString(R.string.checkweibo));
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.statusText.setText(activity
				.getString(R.string.binding_weibo));
		// The dialog is kept on the activity so onPostExecute can dismiss it.
		activity.progressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.binding_weibo), true);
		activity.statusBar.showProgress(R.string.binding_weibo);
	}

	@Override
	protected final void onProgressUpdate(Object... params) {
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return bindSinaAccount();
	}

	/**
	 * Each stage needs the token produced by the one before it, so the order of the requests can't
	 * change. Returns the app server's bind reply, or null when any stage fails.
	 */
	private ApiResponse bindSinaAccount() {
		String userId = activity.appKeyInput.getText().toString().trim();
		String password = activity.passwordInput.getText().toString().trim();
		OAuthToken oauthToken = new OAuthToken();
				
		ApiClient service = ((ClientApp) activity.getApplication()).getService();
		//request token
		String retour=null;
		String url = "http://api.t.sina.com.cn" + "/oauth/request_token";
		// 1.获取request token
		String authHeader = OAuthUtil.buildAuthHeader(url, null,
				null);
		// The same common parameters are copied into the headers of every request in this flow,
		// next to the Authorization header.
		Map<String, String> params = OAuthUtil.commonParams();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", authHeader);
		for (String key : params.keySet()) {
			headers.put(key, params.get(key));
		}
		try {
			retour = OAuthUtil
					.sendRequest(service, "/oauth/request_token", headers);
		} catch (IOException e) {
			Logger.warn(e.getMessage(),e);
			retour = null;
		}
		// A network failure here ends the flow before any token exists.
		if (retour == null) {
			return null;
		}
		// decompose result
		String[] pairs = retour.split("&");
		// Expects at least two &-separated pairs, token first and secret second. For example,
		// oauth_token=ab&oauth_token_secret=cd gives token ab and secret cd. A pair without '=' is
		// kept whole, because indexOf returns -1 and substring(0) returns the whole pair.
		String token = pairs[0];
		token = token.substring(token.indexOf("=") + 1);
		String tokenSecret = pairs[1];
		tokenSecret = tokenSecret.substring(tokenSecret.indexOf("=") + 1);
		// The request token is stored so the access-token header below is signed with it.
		oauthToken.setToken(token);
		oauthToken.setTokenSecret(tokenSecret);

		// 登录,返回pin码
		url = activity.getString(R.string.sina_api_url) + "/oauth/authorize?oauth_token="
				+ oauthToken.getToken();
		url=url + "&action=submit";
		// The credentials are percent-encoded so characters such as & or = in them can't break the
		// query string.
		url=url + "&userId=" + Uri.encode(userId);
		url=url + "&passwd=" + Uri.encode(password);
		// A null PIN means the login was not accepted, and control skips to the final return null.
		String pinCode = OAuthUtil.submitLogin(url);
		
		//check pin code
		if (pinCode != null) {
			// step 2 2.获取access token 两个参数oauth_verifier,source
			Log.i("pin code", "received");
			FormPart[] formParts = new FormPart[2];
			formParts[0] = new FormPart("oauth_verifier", pinCode);
			formParts[1] = new FormPart("source", "YOUR_SINA_APP_KEY");

			// This header signs the verifier and source form parts with the request token.
			authHeader = OAuthUtil.buildAuthHeader(
					"http://api.t.sina.com.cn"
							+ "/oauth/access_token",
					formParts, oauthToken);
			// Cleared so the Authorization header from the request-token step is not carried over.
			headers.clear();
			headers.put("Authorization", authHeader);
			for (String key : params.keySet()) {
				headers.put(key, params.get(key));
			}
			try {
				retour = OAuthUtil.sendRequest(service, "/oauth/access_token", headers,
						formParts);
			} catch (IOException e) {
				Logger.warn(e.getMessage(),e);
				retour = null;
			}
			if (retour == null) {
				return null;
			}
			//解析retour
			pairs = retour.split("&");
			// Same reply layout as the request-token step; the access token now replaces the
			// request token in oauthToken.
			token = pairs[0];
			token = token.substring(token.indexOf("=") + 1);
			tokenSecret = pairs[1];
			tokenSecret = tokenSecret.substring(tokenSecret.indexOf("=") + 1);
			oauthToken.setToken(token);
			oauthToken.setTokenSecret(tokenSecret);
			
			// 3.try login using the former access token
			authHeader = OAuthUtil.buildAuthHeader("http://api.t.sina.com.cn"
					+ "/account/verify_credentials.json?source=YOUR_SINA_APP_KEY", null,
					oauthToken);
			// The profile request is signed with the access token, so a successful fetch also
			// confirms that the token works.
			headers.clear();
			headers.put("Authorization", authHeader);
			for (String key : params.keySet()) {
				headers.put(key, params.get(key));
			}
			try {
				retour = OAuthUtil.sendRequest(service,
						"/account/verify_credentials.json?source=YOUR_SINA_APP_KEY", headers);
			} catch (IOException e) {
				Logger.warn(e.getMessage(),e);
				retour = null;
			}
			
			// 4.decompose result
			String[] userString = OAuthUtil.parseUser(retour);
			// parseUser is read as id, nickname and picture at indices 0, 1 and 2. A null result
			// aborts before anything is sent to the app server.
			if (userString == null) {
				return null;
			}
			String weiBoId = userString[0];
			String weiBoNickName = userString[1];
			String weiBoPicture = userString[2];
			// The bind request hands the access token pair and the profile fields to the app's own
			// server.
			ApiResponse res = ((ClientApp) activity.getApplication()).getService().postInquiry(
					"/user-bindoauth.html", SynchronousUI.buildBindParams(activity,
							oauthToken.getToken(),oauthToken.getTokenSecret(),weiBoId,weiBoNickName,weiBoPicture));
			// Only a reply with code one updates the local user. Any other non-null reply is
			// returned as it is, so the screen can show it.
			if(res != null && res.isCodeOne()){
				try {
					//成功绑定后更新user的相关信息
					AppUser appUser = ((DatabaseHelper)activity.getHelper()).getUser();
					// The stored user gets the access token pair, the typed user name as its app
					// key, and the current time.
					appUser.setToken(oauthToken.getToken());
					appUser.setTokenSecret(oauthToken.getTokenSecret());
					appUser.setAppKey(userId);
					appUser.setLastUpdateDate(new Date());
					((DatabaseHelper)activity.getHelper()).getUserDao().update(appUser);
					return res;
				} catch (SQLException e) {
					// A database failure is logged and falls through to return null, so the screen
					// shows the check-account error.
					Logger.error(e.getMessage(), e);
				}
				
			} else {
				return res;
			}
			
		}
		return null;
	}

}
