/*
 * Logs in with QQ account data off the main thread. doLogin posts the token, openId, nickname and
 * avatar URL held on LoginUI to /user-login.html. On success it stores the returned username and
 * access key in CacheConfig, in the meishi preferences and in the local AppUser row. If the server
 * has no picture, it also downloads the account's avatar, uploads it and updates the profile. A
 * missing response sets loginPending, and onPostExecute uses that flag to choose between the retry
 * dialog and the result handler.
 */
package com.eltatec.meishi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.data.AppUser;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.data.Oauth;
import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.oauth.OAuthUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class QqLoginTask extends AsyncTask {

	private final LoginUI loginUI;

	QqLoginTask(LoginUI loginui) {
		super();
		loginUI = loginui;
	}

	private Integer doLogin() {
		// Overwritten by the server's code whenever a response arrives; the null-response path
		// returns null instead.
		int code = 0;
		ClientApp app = ((ClientApp) loginUI.getApplication());
		ApiClient apiclient = app.getService();
		ApiResponse apiresponse = apiclient.postInquiry("/user-login.html", LoginUI.buildOauthParams("2", "YOUR_QQ_APP_ID", loginUI.accessToken, loginUI.openId, loginUI.openId, loginUI.openId, loginUI.openId, loginUI.nickName, loginUI.headUrl));
		if (apiresponse != null) {
			code = apiresponse.getInt("code");
			if (apiresponse.isCodeOne()) {
				String timestamp = apiresponse.getString("timestamp");
				String accessKey = apiresponse.getString("access_key");
				// Unlike PasswordLoginTask, the username is taken from the server's reply, not
				// from LoginUI.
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
					// The first login creates the AppUser row. Later logins update the key,
					// timestamp and oauth data on the existing row but keep its stored username. A
					// database failure is only logged, and the success code is still returned.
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
				
				// No picture on the server yet: upload the account's avatar
				String picurl = apiresponse.getString("picture");
				// Runs only when the server's picture is null or empty and LoginUI has a non-empty
				// avatar URL. If the downloaded file is missing, the upload and update are skipped
				// and the login still succeeds.
				if ((picurl == null || "".equals(picurl)) && loginUI.headUrl != null && !loginUI.headUrl.equals("")) {
			          OAuthUtil.downloadPicture(apiclient, loginUI.headUrl);
			          File file = new File(CacheConfig.getInstance().getCacheDir() + OAuthUtil.pictureFileName);
			          if (file.exists()) {
			              String picture = apiclient.uploadFile(file.getAbsolutePath(), "user", "", "");
			              // The update request starts from CacheConfig's parameter map with rid
			              // set. The picture parameter is added only when the upload returned a
			              // non-empty value.
			              Map map = CacheConfig.getInstance().getParams();
			              map.put("rid", "19");
			              if (picture != null && !picture.equals("")) {
			            	  map.put("picture", picture);
			              }
			              ApiResponse updateResponse = apiclient.postInquiry("/user-update.html", map);
			              // A failed profile update turns the whole login into the retry case,
			              // even though the credentials were already saved above.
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
		return doLogin();
	}

	protected final void onCancelled() {
		super.onCancelled();
	}

	protected final void onPostExecute(Object obj) {
		Integer integer = (Integer) obj;
		if (loginUI.loginPending) {
			LoginUI.showRetryDialog(loginUI);
		} else {
			// Code -1 only puts the checkweibo message on the status text; every other code goes
			// to LoginUI.handleLoginResult.
			if (integer.intValue() == -1) {
				String s = loginUI.getString(R.string.checkweibo);
				publishProgress(new String[]{s});
			}
			else
				LoginUI.handleLoginResult(loginUI, integer);
		}
	}

	protected final void onPreExecute() {
	}

	protected final void onProgressUpdate(Object values[]) {
		String messages[] = (String[]) values;
		loginUI.statusText.setText(messages[0]);
	}
}
