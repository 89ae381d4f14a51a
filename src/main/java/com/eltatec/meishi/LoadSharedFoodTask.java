/*
 * Loads the next page of foods shared by the user shown in the activity. doInBackground advances
 * pageNum, posts the request, queues each food's picture on personLoader, and sets the adapter's
 * visible limit from the server count. On failure it sets loadFailed. onPostExecute appends the
 * page to personAdapter and calls bindLoader, or it shows either the network error dialog or
 * nosharefood.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 拉取分享的美食的后台任务。
 */
final class LoadSharedFoodTask extends AsyncTask {
	/**
	 * 持有的Activity引用。
	 */
	final PersonInfoUI activity;
	
	/**
	 * 构造函数。
	 */
	LoadSharedFoodTask(final PersonInfoUI activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * 后台方法。
	 */
	protected final List doInBackground(final Object... params) {
		final ApiClient client = ((ClientApp) (
				this.activity.getApplication())).getService();
		// 获取参数
		Map config = CacheConfig.getInstance().getParams();
		config.put("rid", "32");
		config.put("target_username", this.activity.user.getUsername());
		// This is a pre-increment. With pageNum at 0 it requests page 1, and the counter moves on
		// even if this request fails.
		config.put("page", ++(this.activity.pageNum));

		// 同步发送，阻塞中。
		final ApiResponse response = client.postInquiry("/food-postedby.html", config);

		// 解析数据
		List list = null;
		if (response != null && response.isSuccess()) {
			list = response.parseList("food_list", new Food());
			if (list != null) {
				final Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					final Food food = (Food) iterator.next();
					// 加入图片下载列表
					this.activity.personLoader.addTextWithCount(food.getPicture(), 3);
				}
			}

			// 记录总数
			this.activity.personAdapter.setVisibleLimit(response.getInt("count"));
		} else {
			this.activity.loadFailed = true;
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
			this.activity.personAdapter.addFoods(list);
			this.activity.personAdapter.notifyDataSetChanged();
			
			this.activity.bindLoader();
		} else {
			// This task only ever sets loadFailed to true. A successful response with a null list
			// leaves the flag as it was, and nosharefood is shown only while the flag is false.
			if (this.activity.loadFailed) {
				this.activity.showNetErrorDialog();
			} else {
				this.activity.statusBar.showError(R.string.nosharefood);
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
		this.activity.statusBar.showProgress(R.string.inquireingsharefood);
	}
}
