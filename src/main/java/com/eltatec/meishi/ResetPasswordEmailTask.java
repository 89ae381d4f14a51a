/*
 * Asks the server to email a temporary password for the entered username and, on success, switches
 * the screen from the email step to the reset step. doInBackground sends rid, username and app
 * version in a new map and returns the raw response. onPostExecute either shows the network error
 * dialog after setting codeMode, or turns the response code into a status text.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;
import android.view.View;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 通过邮件获取临时密码的任务。
 */
final class ResetPasswordEmailTask extends AsyncTask {
	/**
	 * 持有的Activity引用。
	 */
	final ResetPasswordUI activity;
	
	/**
	 * 构造函数。
	 */
	ResetPasswordEmailTask(final ResetPasswordUI activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * 后台方法。
	 */
	protected final ApiResponse doInBackground(final Object... params) {
		final ApiClient client = (
				(ClientApp) this.activity.getApplication()).getService();
		final Map config = new HashMap();
		config.put("rid", "25");
		config.put("username", this.activity.usernameField.getText().toString());
		config.put("version", CacheConfig.getInstance().getAppVersion());

		// 同步发送，阻塞中。
		final ApiResponse response = client.postInquiry("/user-emailpassword.html", config);
		
		return response;
	}

	/**
	 * 在任务被取消。
	 */
	protected final void onCancelled() {
		super.onCancelled();
	}

	/**
	 * 在任务完成后。
	 */
	protected final void onPostExecute(final Object obj) {
		final ApiResponse response = (ApiResponse) obj;
		if (response == null) {
			this.activity.codeMode = true;
			ResetPasswordUI.showNetworkErrorDialog(this.activity);
		} else {
			final int code = response.getInt("code");
			if (code == 1) {
				// expire_time is treated as seconds and Date needs milliseconds, so "60" becomes
				// 60000. A missing or non-numeric value throws NumberFormatException.
				final long time = 1000L * 
						Long.parseLong(response.getString("expire_time"));
				final Date date = new Date(time);
				// The no-argument SimpleDateFormat uses the default pattern for the default
				// locale.
				final SimpleDateFormat format = new SimpleDateFormat();
				final String dateFormat = format.format(date);
				// The text reads getpwdsuccessleft, the returned email, getpwdsuccessright, a
				// comma, expiretime and then the formatted date.
				final String successMsg = (
						new StringBuilder()).append(
								activity.getString(R.string.getpwdsuccessleft)).
				  append(response.getString("email")).append(
					activity.getString(R.string.getpwdsuccessright)).append(
							",").append(activity.getString(R.string.expiretime)).append(dateFormat).toString();
				this.activity.statusText.setText(successMsg);
				// The layouts switch only on code 1; for every other code the email step stays
				// visible.
				this.activity.emailLayout.setVisibility(View.GONE);
				this.activity.resetLayout.setVisibility(View.VISIBLE);
			} else {
				// Codes other than 1, 2 and 1101 leave the getingpwd text from onPreExecute
				// unchanged.
				if (code == 2) {
					this.activity.statusText.setText(
							this.activity.getString(R.string.getpwdfailture));
				} else if(code == 1101) {
					// 无此用户
					this.activity.statusText.setText(
							this.activity.getString(R.string.nouser));
				}
			}
		}
	}

	/**
	 * 在每次进度更新时。
	 */
	protected final void onProgressUpdate(final Object... params) {
	}

	/**
	 * 在任务执行前。
	 */
	protected final void onPreExecute() {
		this.activity.statusText.setText(
				this.activity.getString(R.string.getingpwd));
	}
}
