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
		String s2 = "http://api.t.sina.com.cn" + "/oauth/request_token";
		app = (ClientApp) loginUI.getApplication();
		apiclient = app.getService();
		String s3= OAuthUtil.buildAuthHeader(s2, null, null);
		Map map = OAuthUtil.commonParams();
		Map map1 = new HashMap();
		map1.put("Authorization", s3);
		String obj = null;
		java.util.Map.Entry entry;
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); map1.put((String) entry.getKey(), (String) entry.getValue()))
			entry = (java.util.Map.Entry)iterator.next();
		try {
			obj = OAuthUtil.sendRequest(apiclient,"/oauth/request_token", map1);
		} catch (IOException e) {
			Logger.warn(e.getMessage(), e);
			obj = null;
		}
		if (obj == null) {
			loginUI.loginPending = true;
			publishProgress(new String[]{loginUI.getString(R.string.inqfailed)});
			return null;
		}
		String as[] = ((String) (obj)).split("&");
		loginUI.oauthToken = new com.eltatec.meishi.oauth.OAuthToken();
		loginUI.oauthToken.setToken(as[0].substring(as[0].indexOf("=") + 1));
		loginUI.oauthToken.setTokenSecret(as[1].substring(as[1].indexOf("=") + 1));
		String s4 = loginUI.getString(R.string.sina_api_url) + "/oauth/authorize?oauth_token=" + loginUI.oauthToken.getToken();
		String s5 = (new StringBuilder(String.valueOf(s4))).append("&action=submit").toString();
		String s6 = (new StringBuilder(String.valueOf(s5))).append("&userId=").append(Uri.encode(userId)).toString();
		String s7 = (new StringBuilder(String.valueOf(s6))).append("&passwd=").append(Uri.encode(password)).toString();
		String pinCode = OAuthUtil.submitLogin(s7);
		if(pinCode != null)
		{
			Log.i("pin code", "received");
		}
		else
		{
			return code;
		}
		FormPart ac[] = {
				new FormPart("oauth_verifier", pinCode), new FormPart("source", "YOUR_WEIBO_APP_KEY")
			};
			String s9 = "http://api.t.sina.com.cn" + "/oauth/access_token";
			String s10 = OAuthUtil.buildAuthHeader(s9, ac, loginUI.oauthToken);
			map1.clear();
			map1.put("Authorization", s10);
			java.util.Map.Entry entry1;
			for (Iterator iterator1 = map.entrySet().iterator(); iterator1.hasNext(); map1.put((String) entry1.getKey(), (String) entry1.getValue()))
				entry1 = (java.util.Map.Entry)iterator1.next();
			try {
				obj = OAuthUtil.sendRequest(apiclient,"/oauth/access_token", map1, ac);
			} catch (IOException e) {
				Logger.warn(e.getMessage(), e);
				obj = null;
			}
			if (obj == null) {
				loginUI.loginPending = true;
				publishProgress(new String[]{loginUI.getString(R.string.inqfailed)});
				return null;
			}
			String as1[] = ((String) (obj)).split("&");
			loginUI.oauthToken.setToken(as1[0].substring(as1[0].indexOf("=") + 1));
			loginUI.oauthToken.setTokenSecret(as1[1].substring(as1[1].indexOf("=") + 1));
			s9 = "http://api.t.sina.com.cn"+ "/account/verify_credentials.json?source=YOUR_WEIBO_APP_KEY";
			String s21 = OAuthUtil.buildAuthHeader(s9, null, loginUI.oauthToken);
			map1.clear();
			map1.put("Authorization", s21);
			java.util.Map.Entry entry2;
			for (Iterator iterator2 = map.entrySet().iterator(); iterator2.hasNext(); map1.put((String) entry2.getKey(), (String) entry2.getValue()))
				entry2 = (java.util.Map.Entry)iterator2.next();
			try {
				obj = OAuthUtil.sendRequest(apiclient,"/account/verify_credentials.json?source=YOUR_WEIBO_APP_KEY", map1);
			} catch (IOException e) {
				Logger.warn(e.getMessage(), e);
				obj = null;
			}
			// Read user id, screen name and profile image from the JSON reply
			String weiboUser[] = OAuthUtil.parseUser((String) (obj));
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
				              Map map3 = CacheConfig.getInstance().getParams();
				              map3.put("rid", "19");
				              if (picture != null && !picture.equals("")) {
				            	  map3.put("picture", picture);
				              }
				              ApiResponse apiresponse2 = apiclient.postInquiry("/user-update.html", map3);
				              if (apiresponse2 == null) {
				            	  loginUI.loginPending = true;
				            	  String s16 = loginUI.getString(R.string.inqfailed);
				            	  publishProgress(new String[]{s16});
				            	  return null;
				              }
				          }
					}
				} else if (apiresponse.getInt("code") == 4) {
					String s14 = loginUI.getString(R.string.wrongpassword);
					publishProgress(new String[]{s14});
				} else if (apiresponse.getInt("code") == 3) {
					String s15 = loginUI.getString(R.string.versionNotSupport);
					publishProgress(new String[]{s15});
				} else if (apiresponse.getInt("code") == 6) {
					String s16 = loginUI.getString(R.string.mailexits);
					publishProgress(new String[]{s16});
				} else if (apiresponse.getInt("code") == 9) {
					String s16 = loginUI.getString(R.string.weiboregisted);
					publishProgress(new String[]{s16});
				} else {
					String s17 = loginUI.getString(R.string.loginfailed);
					publishProgress(new String[]{s17});
				}
			} else {
				loginUI.loginPending = true;
				String s19 = loginUI.getString(R.string.inqfailed);
				publishProgress(new String[]{s19});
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

	protected final void onProgressUpdate(Object aobj[]) {
		String as[] = (String[]) aobj;
		loginUI.statusText.setText(as[0]);
	}
}
