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
		int i = -1;
		ClientApp app;
		ApiClient apiclient;
		String s = loginUI.userEdit.getText().toString();
		String s1 = loginUI.passEdit.getText().toString();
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
		loginUI.oauthToken = new com.eltatec.meishi.oauth.MessageView();
		loginUI.oauthToken.setToken(as[0].substring(as[0].indexOf("=") + 1));
		loginUI.oauthToken.setTokenSecret(as[1].substring(as[1].indexOf("=") + 1));
		String s4 = loginUI.getString(R.string.sina_api_url) + "/oauth/authorize?oauth_token=" + loginUI.oauthToken.getToken();
		String s5 = (new StringBuilder(String.valueOf(s4))).append("&action=submit").toString();
		String s6 = (new StringBuilder(String.valueOf(s5))).append("&userId=").append(Uri.encode(s)).toString();
		String s7 = (new StringBuilder(String.valueOf(s6))).append("&passwd=").append(Uri.encode(s1)).toString();
		String s8 = OAuthUtil.submitLogin(s7);
		if(s8 != null)
		{
			Log.i("pin code", "received");
		}
		else
		{
			return i;
		}
		FormPart ac[] = {
				new FormPart("oauth_verifier", s8), new FormPart("source", "YOUR_WEIBO_APP_KEY")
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
			String as2[] = OAuthUtil.parseUser((String) (obj));
			if (as2 == null) {
				loginUI.loginPending = true;
				publishProgress(new String[]{loginUI.getString(R.string.inqfailed)});
				return null;
			}
			String s23 = as2[0];
			String s24 = as2[1];
			String s25 = as2[2];
			apiclient = ((ClientApp) loginUI.getApplication()).getService();
			ApiResponse apiresponse = apiclient.postInquiry(str[0], LoginUI.buildOauthParams("1", "YOUR_WEIBO_APP_KEY", loginUI.oauthToken.getToken(), loginUI.oauthToken.getTokenSecret(), s, s1, new StringBuilder(String.valueOf(s23)).toString(), s24, s25));
			if (apiresponse != null) {
				i = apiresponse.getInt("code");
				if (apiresponse.isCodeOne()) {
					String s11 = apiresponse.getString("timestamp");
					String s12 = apiresponse.getString("access_key");
					String s13 = apiresponse.getString("username");
					CacheConfig.getInstance().setUsername(s13);
					CacheConfig.getInstance().setAccessKey(s12);
					SharedPreferences.Editor editor = loginUI.getSharedPreferences("meishi", Context.MODE_PRIVATE).edit();
			        editor.putString("username", apiresponse.getString("username"));
			        editor.putString("user_access_key", s12);
			        editor.commit();
					int j = apiresponse.getInt("oauth_size");
					try {
						DatabaseHelper databasehelper = (DatabaseHelper)loginUI.getHelper();
						AppUser appuser = databasehelper.getUser();
						if (appuser == null) {
							AppUser appuser1 = new AppUser();
							appuser1.setUsername(apiresponse.getString("username"));
							appuser1.setAccessKey(s12);
							appuser1.setTimestamp(s11);
							if (j > 0) {
								List list = apiresponse.parseList("oauth_list", new Oauth());
								appuser1 = LoginUI.applyOauths(appuser1, list);
							}
							appuser1.setLastUpdateDate(new Date());
							databasehelper.getUserDao().create(appuser1);
						} else {
							appuser.setAccessKey(s12);
							appuser.setTimestamp(s11);
							if (j > 0) {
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
				          OAuthUtil.downloadPicture(apiclient, s25);
				          File file = new File(CacheConfig.getInstance().getCacheDir() + OAuthUtil.pictureFileName);
				          if (file.exists()) {
				              String s18 = apiclient.uploadFile(file.getAbsolutePath(), "user", "", "");
				              Map map3 = CacheConfig.getInstance().getParams();
				              map3.put("rid", "19");
				              if (s18 != null && !s18.equals("")) {
				            	  map3.put("picture", s18);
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
		return Integer.valueOf(i);
	}

	protected final Object doInBackground(Object... arg0) {
		return doWeiboLogin((String[]) arg0);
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
