/*
 * Fetches the next page of foods near the last known location and shows them in the activity's
 * gallery. The constructor already marks the activity as loading and shows progress.
 * doInBackground posts the nearby query and queues food and provider pictures on imageLoader. For
 * a logged-in user it also fetches the praise status of each food and stores newly liked foods in
 * the local database. onPostExecute adds foods not yet in foodAdapter and binds the image loader
 * and gallery; both it and onCancelled clear the loading flag.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;
import android.view.View;

import com.baidu.location.BDLocation;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.RelationShip;
import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.util.LocationHelper;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 获取附近美食的后台任务。
 */
final class NearbyFoodTask extends AsyncTask {
	/**
	 * 持有的Activity引用。
	 */
	final NearbyFoodUI activity;
	
	// 构造函数。
	NearbyFoodTask(final NearbyFoodUI activity) {
		super();
		this.activity = activity;
		
		// These lines run on the thread that constructs the task, before execute. loading is
		// therefore true from creation until onPostExecute or onCancelled clears it.
		activity.locationReady = true;
		// 显示加载中
		activity.statusBar.showProgress(R.string.inquireingnearfood);
		activity.loading = true;
	}
	
	// 获取数据
	private List fetchNearbyFood() {
		// 发送请求
		final ApiClient client = (
				(ClientApp) this.activity.getApplication()).getService();
		final Map config = CacheConfig.getInstance().getParams();
		config.put("rid", "31");
		config.put("loc_type", "B");
		// A last location must exist here, because both coordinates are read from it without a
		// null check.
		final BDLocation location = this.activity.locationHelper.getLastLocation();
		config.put("loc_lng", LocationHelper.formatCoordinate(
				location.getLongitude()));
		config.put("loc_lat", LocationHelper.formatCoordinate(
				location.getLatitude()));
		// loc_distance takes the value of getTimeout as it is, and capacity is sent as 10 with
		// every page request.
		config.put("loc_distance", CacheConfig.getInstance().getTimeout());
		config.put("capacity", "10");
		// This is a pre-increment. With pageNum at 0 it requests page 1, and the counter advances
		// even when the request fails.
		config.put("page", ++(this.activity.pageNum));

		// 同步发送，阻塞中。
		final ApiResponse response = client.postInquiry("/food-inquire.html", config);

		List list = null;
		if (response != null && response.isSuccess()) {
			// 取出列表
			list = response.parseList("food_list", new Food());
			// An empty or missing list returns null without setting loadFailed, so onPostExecute
			// shows nonearfood instead of the error dialog.
			if (list == null || list.isEmpty()) {
				return null;
			}
			
			// 记录总数
			this.activity.foodAdapter.setTotalCount(response.getInt("count"));
			
			final StringBuffer foodIdList = new StringBuffer();
			final Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				// 拼合ID
				final Food food = (Food) iterator.next();
				
				// 加入图片下载列表
				this.activity.imageLoader.addDefault(food.getPicture());
				// 用户头像
				this.activity.imageLoader.addText(food.getProviderPicture());
				// 拼合ID
				foodIdList.append(food.getId());
				// Commas go only between ids: foods with ids 5, 8 and 13 give "5,8,13".
				if (iterator.hasNext()) {
					foodIdList.append(",");
				}
			}

			// 关系状态；status 与美食两个List按下标对应
			List lovelist = null;
			
			// 已登录的状态下，获取用户喜爱美食情况
			final DatabaseHelper dbHelper = new DatabaseHelper(this.activity);
			final String food_id_list = foodIdList.toString();
			// 是否登陆
			if (CacheConfig.getInstance().isLoggedIn()) {
				// 发送请求
				final ApiClient statusClient = (
						(ClientApp) this.activity.getApplication()).getService();
				final Map statusParams = CacheConfig.getInstance().getParams();
				statusParams.put("rid", "48");
				statusParams.put("source_username", 
						CacheConfig.getInstance().getUsername());
				statusParams.put("food_id", food_id_list);

				// 同步发送，阻塞中。
				final ApiResponse statusResponse = statusClient.postInquiry(
						"/food-praisestatus.html", statusParams);
				
				if (statusResponse != null && statusResponse.isSuccess()) {
					lovelist = statusResponse.parseList("status_list", new RelationShip());
				}
			}
			
			// lovelist and list are paired by index, so the i-th status belongs to the i-th food.
			// The status list must be no longer than the food list, or list.get throws.
			if(lovelist != null) {
				final int size = lovelist.size();
				for (int i = 0; i < size; ++i) {
					final Food food = (Food) list.get(i);
					final RelationShip relationShip = 
							(RelationShip) lovelist.get(i);
					food.setRelationShip(relationShip.getStatus());
					// 将喜爱的美食存在本地数据库
					try {
						final boolean contains = 
								dbHelper.getFood(food.getId()) != null;
						// Only foods with status "1" that are not yet stored are written, stamped
						// with the current time. Foods already in the database are left untouched.
						if (!contains &&
								food.getRelationShip() != null &&
									food.getRelationShip().equals("1")) {

							food.setLastTime(System.currentTimeMillis());
							dbHelper.getLoveFoodDao().create(food);
						}
					} catch (SQLException e) {
						// A database error is logged and the loop goes on to the next food, so one
						// failed insert does not drop the page.
						Logger.log(e.getMessage(), e);
					}
				}
			}
		} else {
			// Only a missing or unsuccessful first response marks the activity failed. A failed
			// status request just leaves lovelist null.
			this.activity.loadFailed = true;
			list = null;
		}
		return list;
	}
	
	/**
	 * 后台方法。
	 */
	protected final List doInBackground(final Object... params) {
		return this.fetchNearbyFood();
	}

	/**
	 * 在任务被取消。
	 */
	protected final void onCancelled() {
		// onPostExecute does not run after cancellation, so loading is cleared here as well;
		// without this the activity would stay marked as loading.
		super.onCancelled();
		// 标志位
		this.activity.loading = false;
	}

	/**
	 * 在任务完成后。
	 */
	protected final void onPostExecute(final Object obj) {
		final List list = (List) obj;
		if (list != null) {
			this.activity.statusBar.showSuccess(R.string.inquiresuccess);
			int i = 0;
			while (i < list.size()) {
				// indexOfFood below 0 means the food is not in the adapter yet. Foods already
				// shown from earlier pages are skipped rather than added twice.
				if (this.activity.foodAdapter.indexOfFood((Food) list.get(i)) < 0) {
					this.activity.foodAdapter.addFood((Food) list.get(i));
				}
				++i;
			}
			this.activity.foodAdapter.notifyDataSetChanged();
			this.activity.bindImageLoader();
			// 绑定到适配器
			this.activity.gallery.setAdapter(this.activity.foodAdapter);
		} else {
			if (this.activity.loadFailed) {
				this.activity.showNetErrorDialog();
			} else {
				this.activity.statusBar.showError(R.string.nonearfood);
			}
		}
		
		// 进度条状态
		this.activity.foodProgressBar.setVisibility(View.GONE);
		// 标志位
		this.activity.loading = false;
	}

	/**
	 * 在每次进度更新时。
	 */
	protected final void onProgressUpdate(Object... params) {
	}

	/**
	 * 在准备执行之前。
	 */
	protected final void onPreExecute() {
		// 进度条可见
		this.activity.foodProgressBar.setVisibility(View.VISIBLE);
	}
}
