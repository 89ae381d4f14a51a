/*
 * Sends the username, temporary password and new password from the activity's fields to reset the
 * password, then reports the outcome. doInBackground returns the raw response. onPostExecute
 * either shows the network error dialog or passes the response to ResetPasswordUI.showResetResult.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码的任务。
 */
final class RecoverPasswordTask extends AsyncTask {
	/**
	 * 持有的Activity引用。
	 */
	final ResetPasswordUI activity;
	
	/**
	 * 构造函数。
	 */
	RecoverPasswordTask(final ResetPasswordUI activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * 后台方法。
	 */
	protected final ApiResponse doInBackground(final Object... params) {
		final ApiClient client = (
				(ClientApp) this.activity.getApplication()).getService();
		// A new HashMap is built here rather than CacheConfig's parameter map, so the map holds
		// just rid, the three field values and the app version.
		final Map config = new HashMap();
		config.put("rid", "26");
		config.put("username", this.activity.usernameField.getText().toString());
		config.put("temp_password", this.activity.tempPwdField.getText().toString());
		config.put("new_password", this.activity.newPwdField.getText().toString());
		config.put("version", CacheConfig.getInstance().getAppVersion());
		
		// 同步发送，阻塞中。
		final ApiResponse response = client.postInquiry("/user-recoverypassword.html", config);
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
			// On failure codeMode is set to false before the error dialog; the email task sets it
			// to true for the same kind of failure.
			this.activity.codeMode = false;
			ResetPasswordUI.showNetworkErrorDialog(this.activity);
		} else {
			ResetPasswordUI.showResetResult(this.activity, response);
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
				this.activity.getString(R.string.resetingpwd));
	}
}
