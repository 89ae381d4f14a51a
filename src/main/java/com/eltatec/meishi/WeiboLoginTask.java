package com.eltatec.meishi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.data.AppUser;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.data.Oauth;
import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.oauth.FormPart;
import com.eltatec.meishi.oauth.OAuthUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class WeiboLoginTask extends AsyncTask {

	private final LoginUI loginUI;

	WeiboLoginTask(LoginUI loginui) {
		super();
		loginUI = loginui;
	}

	private Integer doWeiboLogin(String... str) {
		int code = -1;
		ClientApp app;
		ApiClient apiclient;
		String userId = loginUI.userEdit.getText().toString();
		String password = loginUI.passEdit.getText().toString();
		String requestTokenUrl = "http://api.t.sina.com.cn" + "/oauth/request_token";
		app = (ClientApp) loginUI.getApplication();
		apiclient = app.getService();
		String requestAuthHeader= OAuthUtil.buildAuthHeader(requestTokenUrl, null, null);
		Map commonParams = OAuthUtil.commonParams();
		Map headers = new HashMap();
		headers.put("Authorization", requestAuthHeader);
		String reply = null;
		java.util.Map.Entry entry;
		for (Iterator iterator = commonParams.entrySet().iterator(); iterator.hasNext(); headers.put((String) entry.getKey(), (String) entry.getValue()))
			entry = (java.util.Map.Entry)iterator.next();
		try {
			reply = OAuthUtil.sendRequest(apiclient,"/oauth/request_token", headers);
		} catch (IOException e) {
			Logger.warn(e.getMessage(), e);
			reply = null;
		}
		if (reply == null) {
			loginUI.loginPending = true;
			publishProgress(new String[]{loginUI.getString(R.string.inqfailed)});
			return null;
		}
		String requestToken[] = reply.split("&");
		loginUI.oauthToken = new com.eltatec.meishi.oauth.OAuthToken();
		loginUI.oauthToken.setToken(requestToken[0].substring(requestToken[0].indexOf("=") + 1));
		loginUI.oauthToken.setTokenSecret(requestToken[1].substring(requestToken[1].indexOf("=") + 1));
		String authorizeUrl = loginUI.getString(R.string.sina_api_url) + "/oauth/authorize?oauth_token=" + loginUI.oauthToken.getToken();
		String submitUrl = (new StringBuilder(String.valueOf(authorizeUrl))).append("&action=submit").toString();
		String userUrl = (new StringBuilder(String.valueOf(submitUrl))).append("&userId=").append(Uri.encode(userId)).toString();
		String loginUrl = (new StringBuilder(String.valueOf(userUrl))).append("&passwd=").append(Uri.encode(password)).toString();
		String pinCode = OAuthUtil.submitLogin(loginUrl);
		if(pinCode != null)
		{
			Log.i("pin code", "received");
		}
		else
		{
			return code;
		}
		FormPart formParts[] = {
				new FormPart("oauth_verifier", pinCode), new FormPart("source", "YOUR_WEIBO_APP_KEY")
			};
			String url = "http://api.t.sina.com.cn" + "/oauth/access_token";
			String accessAuthHeader = OAuthUtil.buildAuthHeader(url, formParts, loginUI.oauthToken);
			headers.clear();
			headers.put("Authorization", accessAuthHeader);
			java.util.Map.Entry entry1;
			for (Iterator iterator1 = commonParams.entrySet().iterator(); iterator1.hasNext(); headers.put((String) entry1.getKey(), (String) entry1.getValue()))
				entry1 = (java.util.Map.Entry)iterator1.next();
			try {
				reply = OAuthUtil.sendRequest(apiclient,"/oauth/access_token", headers, formParts);
			} catch (IOException e) {
				Logger.warn(e.getMessage(), e);
				reply = null;
			}
			if (reply == null) {
				loginUI.loginPending = true;
				publishProgress(new String[]{loginUI.getString(R.string.inqfailed)});
				return null;
			}
			String accessToken[] = reply.split("&");
			loginUI.oauthToken.setToken(accessToken[0].substring(accessToken[0].indexOf("=") + 1));
			loginUI.oauthToken.setTokenSecret(accessToken[1].substring(accessToken[1].indexOf("=") + 1));
			url = "http://api.t.sina.com.cn"+ "/account/verify_credentials.json?source=YOUR_WEIBO_APP_KEY";
			String userAuthHeader = OAuthUtil.buildAuthHeader(url, null, loginUI.oauthToken);
			headers.clear();
			headers.put("Authorization", userAuthHeader);
			java.util.Map.Entry entry2;
			for (Iterator iterator2 = commonParams.entrySet().iterator(); iterator2.hasNext(); headers.put((String) entry2.getKey(), (String) entry2.getValue()))
				entry2 = (java.util.Map.Entry)iterator2.next();
			try {
				reply = OAuthUtil.sendRequest(apiclient,"/account/verify_credentials.json?source=YOUR_WEIBO_APP_KEY", headers);
			} catch (IOException e) {
				Logger.warn(e.getMessage(), e);
				reply = null;
			}
			// Read user id, screen name and profile image from the JSON reply
			String weiboUser[] = OAuthUtil.parseUser(reply);
			if (weiboUser == null) {
				loginUI.loginPending = true;
				publishProgress(new String[]{loginUI.getString(R.string.inqfailed)});
				return null;
			}
			String weiboId = weiboUser[0];
			String nickname = weiboUser[1];
			String imageUrl = weiboUser[2];
			apiclient = ((ClientApp) loginUI.getApplication()).getService();
			ApiResponse apiresponse = apiclient.postInquiry(str[0], LoginUI.buildOauthParams("1", "YOUR_WEIBO_APP_KEY", loginUI.oauthToken.getToken(), loginUI.oauthToken.getTokenSecret(), userId, password, new StringBuilder(String.valueOf(weiboId)).toString(), nickname, imageUrl));
			if (apiresponse != null) {
				code = apiresponse.getInt("code");
				if (apiresponse.isCodeOne()) {
					String timestamp = apiresponse.getString("timestamp");
					String accessKey = apiresponse.getString("access_key");
					String username = apiresponse.getString("username");
					CacheConfig.getInstance().setUsername(username);
					CacheConfig.getInstance().setAccessKey(accessKey);
					SharedPreferences.Editor editor = loginUI.getSharedPreferences("meishi", Context.MODE_PRIVATE).edit();
			        editor.putString("username", apiresponse.getString("username"));
			        editor.putString("user_access_key", accessKey);
			        editor.commit();
					int oauthSize = apiresponse.getInt("oauth_size");
					try {
						DatabaseHelper databasehelper = (DatabaseHelper)loginUI.getHelper();
						AppUser appuser = databasehelper.getUser();
						if (appuser == null) {
							AppUser newUser = new AppUser();
							newUser.setUsername(apiresponse.getString("username"));
							newUser.setAccessKey(accessKey);
							newUser.setTimestamp(timestamp);
							if (oauthSize > 0) {
								List list = apiresponse.parseList("oauth_list", new Oauth());
								newUser = LoginUI.applyOauths(newUser, list);
							}
							newUser.setLastUpdateDate(new Date());
							databasehelper.getUserDao().create(newUser);
						} else {
							appuser.setAccessKey(accessKey);
							appuser.setTimestamp(timestamp);
							if (oauthSize > 0) {
								List list1 = apiresponse.parseList("oauth_list", new Oauth());
								appuser = LoginUI.applyOauths(appuser, list1);
							}
							appuser.setLastUpdateDate(new Date());
							databasehelper.getUserDao().update(appuser);
						}
					} catch (SQLException e) {
						Logger.error(e.getMessage(), e);
					}
					
					// No picture on the server yet: upload the Weibo profile image
					String picurl = apiresponse.getString("picture");
					if ((picurl == null || "".equals(picurl))) {
				          OAuthUtil.downloadPicture(apiclient, imageUrl);
				          File file = new File(CacheConfig.getInstance().getCacheDir() + OAuthUtil.pictureFileName);
				          if (file.exists()) {
				              String picture = apiclient.uploadFile(file.getAbsolutePath(), "user", "", "");
				              Map updateParams = CacheConfig.getInstance().getParams();
				              updateParams.put("rid", "19");
				              if (picture != null && !picture.equals("")) {
				            	  updateParams.put("picture", picture);
				              }
				              ApiResponse updateResponse = apiclient.postInquiry("/user-update.html", updateParams);
				              if (updateResponse == null) {
				            	  loginUI.loginPending = true;
				            	  publishProgress(new String[]{loginUI.getString(R.string.inqfailed)});
				            	  return null;
				              }
				          }
					}
				} else if (apiresponse.getInt("code") == 4) {
					publishProgress(new String[]{loginUI.getString(R.string.wrongpassword)});
				} else if (apiresponse.getInt("code") == 3) {
					publishProgress(new String[]{loginUI.getString(R.string.versionNotSupport)});
				} else if (apiresponse.getInt("code") == 6) {
					publishProgress(new String[]{loginUI.getString(R.string.mailexits)});
				} else if (apiresponse.getInt("code") == 9) {
					publishProgress(new String[]{loginUI.getString(R.string.weiboregisted)});
				} else {
					publishProgress(new String[]{loginUI.getString(R.string.loginfailed)});
				}
			} else {
				loginUI.loginPending = true;
				publishProgress(new String[]{loginUI.getString(R.string.inqfailed)});
				return null;
			}
		return Integer.valueOf(code);
	}

	protected final Object doInBackground(Object... params) {
		return doWeiboLogin((String[]) params);
	}

	protected final void onCancelled() {
		super.onCancelled();
	}

	protected final void onPostExecute(Object obj) {
		Integer integer = (Integer) obj;
		loginUI.progressDialog.dismiss();
		
		if (loginUI.loginPending) {
			LoginUI.showRetryDialog(loginUI);
		} else {
			if (integer.intValue() == -1) {
				String s = loginUI.getString(R.string.checkweibo);
				publishProgress(new String[]{s});
			}
			else
				LoginUI.handleLoginResult(loginUI, integer);
		}
	}

	protected final void onPreExecute() {
		loginUI.statusText.setText(R.string.inqprogress);
		loginUI.progressDialog = ProgressDialog.show(loginUI, "", loginUI.getString(R.string.loging), true);
		loginUI.progressDialog.show();
	}

	protected final void onProgressUpdate(Object values[]) {
		String messages[] = (String[]) values;
		loginUI.statusText.setText(messages[0]);
	}
}
