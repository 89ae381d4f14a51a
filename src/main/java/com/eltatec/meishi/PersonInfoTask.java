/*
 * Loads the profile of the user held in the activity's session and shows it. doInBackground posts
 * to the URL passed as the first execute argument and returns the raw response. onPostExecute maps
 * null to the network error dialog and known error codes to status messages, and hands a
 * successful response to showUser.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

/**
 * 加载好友个人信息的任务。
 */
final class PersonInfoTask extends AsyncTask {
	/**
	 * 持有的Activity引用。
	 */
	final PersonInfoUI activity;
	
	/**
	 * 构造函数。
	 */
	PersonInfoTask(final PersonInfoUI activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * 后台方法。
	 */
	protected final ApiResponse doInBackground(final Object... params) {
		// Only the first element is cast here, not the whole array, so any argument array works as
		// long as element 0 is a String URL.
		final String url = (String) params[0];
		
		final ApiClient client = (
				(ClientApp) this.activity.getApplication()).getService();
		final Map config = CacheConfig.getInstance().getParams();
		config.put("rid", "14");
		config.put("target_username", this.activity.session.getUsername());

		// 同步发送，阻塞中。
		final ApiResponse response = client.postInquiry(url, config);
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
			this.activity.showNetErrorDialog();
		} else {
			final int code = response.getInt("code");
			if (code == 1101) {
				this.activity.statusBar.showError(R.string.nouser);
			} else if (code == 1002) {
				// 授权信息不正确
				this.activity.statusBar.showError(R.string.accesskeywrong);
			} else {
				// Codes other than 1101 and 1002 reach showUser only when isSuccess holds;
				// otherwise the progress text set in onPreExecute stays.
				if (response.isSuccess()) {
					// 显示
					this.activity.showUser(response);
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
		this.activity.statusBar.showProgress(R.string.inquireingpersoninfo);
	}
}
