/*
 * Asks the server to clear every message of the activity's current messageType and shows the
 * outcome in the status bar and the list. doInBackground turns a missing or unsuccessful response
 * into null, so onPostExecute shows a network error in both cases. Otherwise the response code
 * chooses between emptying the adapter and showing an error text.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

/**
 * 清空消息列表的任务。
 */
final class ClearMessagesTask extends AsyncTask {
	/**
	 * 持有的Activity引用。 
	 */
	final MessageUI activity;
	
	/**
	 * 构造函数。
	 */
	ClearMessagesTask(final MessageUI activity) {
		super();
		this.activity = activity;
	}
	
	// 后台方法。
	protected final ApiResponse doInBackground(final Object... params) {
		final ApiClient client = (
				(ClientApp) this.activity.getApplication()).getService();
		final Map config = CacheConfig.getInstance().getParams();
		config.put("rid", "87");
		config.put("message_type", this.activity.messageType);

		final ApiResponse response = client.postInquiry("/message-clear.html", config);

		// Only a response that passes isSuccess reaches the code checks in onPostExecute.
		if (response == null || !response.isSuccess()) {
			return null;
		}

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
			MessageUI.showNetworkError(this.activity);
		} else {
			// Codes other than 1, 2 and 1002 change nothing here, so the inquireingmessage
			// progress text set in onPreExecute stays.
			final int code = response.getInt("code");
			if (code == 1) {
				this.activity.statusBar.showSuccess(R.string.inquiresuccess);
				// Replaces the adapter's messages with null; notifyDataSetChanged then redraws the
				// list.
				this.activity.adapter.setMessages(null);
				this.activity.adapter.notifyDataSetChanged();
			} else if (code == 2) {
				this.activity.statusBar.showError(R.string.deleteallmsgfailture);
			} else if (code == 1002) {
				// 授权信息不正确
				this.activity.statusBar.showError(R.string.accesskeywrong);
			}
		}
	}

	protected final void onProgressUpdate(final Object... params) {
	}
	
	// 执行预处理。
	protected final void onPreExecute() {
		this.activity.statusBar.showProgress(R.string.inquireingmessage);
	}
}
