/*
 * Deletes one message by id on a worker thread and reports the result through the activity. The
 * raw response is returned unchanged. onPostExecute shows deletesuccess for any non-null response
 * and hands its code to MessageUI.onDeleteResult. A null response is reported only when the
 * activity's loadFailed flag is already set.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

/**
 * 删除消息的任务。
 */
final class DeleteMessageTask extends AsyncTask {
	/**
	 * 持有的Activity引用。
	 */
	final MessageUI activity;
	
	/**
	 * 构造函数。
	 */
	DeleteMessageTask(final MessageUI activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * 后台方法。
	 */
	protected final ApiResponse doInBackground(Object... params) {
		// The varargs array itself is cast, so callers must pass a String array whose first
		// element is the message id; any other array type throws ClassCastException.
		final String id = ((String[]) params)[0];
		
		final ApiClient client = (
				(ClientApp) this.activity.getApplication()).getService();
		final Map config = CacheConfig.getInstance().getParams();
		config.put("rid", "86");
		config.put("id", id);
		
		// 同步发送，阻塞中。
		final ApiResponse response = client.postInquiry("/message-delete.html", config);
		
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
			// This task never sets loadFailed, so a null response shows nothing unless the
			// activity was already marked as failed.
			if (this.activity.loadFailed) {
				MessageUI.showNetworkError(this.activity);
			}
		} else {
			this.activity.statusBar.showSuccess(R.string.deletesuccess);
			MessageUI.onDeleteResult(this.activity, response.getInt("code"));
		}
	}

	/**
	 * 在每次进度更新时。
	 */
	protected final void onProgressUpdate(Object... params) {
	}

	/**
	 * 在任务执行前。
	 */
	protected final void onPreExecute() {
		this.activity.statusBar.showProgress(R.string.deleteingmessage);
	}
}
