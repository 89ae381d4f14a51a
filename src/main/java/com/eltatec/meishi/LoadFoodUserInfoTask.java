/*
 * Loads the profile counts and the first page of fans for the provider of the food shown in
 * FoodInfoUI, then starts the comment load. doInBackground sends the fans query first and keeps
 * its list in a field, then returns the user-info reply. onPostExecute copies the counts onto the
 * activity's user and food, passes fan pictures to the change listener and refreshes the list.
 * Comments are requested only after a non-null user-info reply, whether or not that reply
 * succeeded.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.data.User;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LoadFoodUserInfoTask extends AsyncTask {
	LoadFoodUserInfoTask(FoodInfoUI activity) {
		super();
		this.activity = activity;
	}

	final FoodInfoUI activity;
	/**
	 * Written on the background thread and read in onPostExecute. It is null when the fans request
	 * fails or its list parses to null.
	 */
	List fans;

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object o) {
		ApiResponse res = (ApiResponse) o;
		if (res == null) {
			activity.showNetworkErrorDialog();
		} else {
			if (res.isSuccess() && res.isCodeOne()) {
				activity.user = new User();
				activity.user.setUsername(res.getString("username"));
				activity.user.setFanNum(res.getString("fan_num"));
				
				activity.food.setPrivoderFansNum(res.getString("fan_num"));
				activity.food.setPrivoderFollowsNum(res.getString("follow_num"));
				activity.food.setPrivoderFoodPostNum(res.getString("food_post_num"));
				
				activity.adapter.setFood(activity.food);
				activity.adapter.setFans(fans);
				// The null check in the loop condition lets a missing fan list skip the loop.
				for (int i = 0; fans != null && i < fans.size(); i++) {
					activity.changeListener.addText(((User) fans.get(i)).getPicture());
				}
				activity.bindInfo();
				activity.adapter.notifyDataSetChanged();

				activity.onUserUpdated();
			} else {
				activity.showToast(R.string.cantgetuser);
			}
			//载入美食评论
			new LoadFoodCommentsTask(activity).execute(new String[0]);
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.statusBar.showProgress(R.string.inquireinguserinfo);
	}

	@Override
	protected final void onProgressUpdate(Object values[]) {
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		ApiClient service = ((ClientApp) activity.getApplication()).getService();
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "14");
		map.put("target_username", activity.food.getProviderUsername());
		map.put("version", CacheConfig.getInstance().getAppVersion());
		// 粉丝头像列表(第一页)
		Map fansMap = CacheConfig.getInstance().getParams();
		// The fans query builds on the shared parameter map from CacheConfig, while the user-info
		// query uses a fresh map carrying the app version.
		fansMap.put("rid", "15");
		fansMap.put("target_username", activity.food.getProviderUsername());
		// The page number is stored as an Integer, not a String.
		fansMap.put("page", 1);
		ApiResponse fansRes = service.postInquiry("/user-fans.html", fansMap);
		fans = fansRes == null ? null : fansRes.parseList("fan_list", new User());
		return service.postInquiry("/user-info.html", map);
	}
}
