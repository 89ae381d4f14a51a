/*
 * Fetches the next page of messages for the activity's messageType and appends it to the list.
 * doInBackground advances the activity's page counter and posts to the URL given as the first
 * execute argument. It records the total count on the activity and its adapter, and marks the
 * activity failed when the request fails. onPostExecute then appends the page, shows a network
 * error, or reports that there are no messages.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.Message;
import com.eltatec.meishi.params.CacheConfig;

import java.util.List;
import java.util.Map;

/**
 * 加载消息的任务。
 */
final class LoadMessagesTask extends AsyncTask {
	/**
	 * 要代理的Activity引用。
	 */
	final MessageUI activity;
	
	/**
	 * 构造函数。
	 */
	LoadMessagesTask(final MessageUI activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * 后台方法。
	 */
	protected final List doInBackground(Object... params) {
		// The varargs array is cast to String[], so execute must be called with Strings; the first
		// one is the request URL.
		final String url = ((String[]) params)[0];
		
		final ApiClient client = ((ClientApp) (
				this.activity.getApplication())).getService();
		// 设置参数
		Map config = CacheConfig.getInstance().getParams();
		config.put("rid", "81");
		config.put("message_type", activity.messageType);
		// This is a pre-increment. With pageOffset at 0 it requests page 1 and stores 1, and the
		// counter advances even when the request fails.
		config.put("page", ++(activity.pageOffset));

		// 同步发送，阻塞中。
		final ApiResponse response = client.postInquiry(url, config);

		// 解析数据
		List list = null;
		if (response != null && response.isSuccess()) {
			// A successful response can still give a null list. onPostExecute then takes the
			// no-data path rather than the failure path.
			list = response.parseList("message_list", new Message());
			// 记录总数
			this.activity.totalCount = response.getInt("count");
			this.activity.adapter.setTotalCount(this.activity.totalCount);
			
			new StringBuilder("MessageList size: ").
				append(list == null ? 0 : list.size()).toString();
		} else {
			MessageUI.markLoadFailed(this.activity);
			publishProgress(new String[]{this.activity.getString(R.string.inqfailed)});
			list = null;
		}
		
		return list;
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
		final List list = (List) obj;
		if (list != null) {
			this.activity.statusBar.showSuccess(R.string.inquiresuccess);
			// 绑定到适配器
			MessageUI.appendMessages(this.activity, list);
		} else {
			// Without the failure flag, a null list means no data. nomessage appears only when the
			// recorded total is 0; otherwise nothing changes.
			if (this.activity.loadFailed) {
				MessageUI.showNetworkError(this.activity);
			} else {
				// 没有数据
				if(this.activity.totalCount == 0) {
					this.activity.statusBar.showError(R.string.nomessage);
				}
			}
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
		this.activity.statusBar.showProgress(R.string.inquireingmessage);
	}
}
