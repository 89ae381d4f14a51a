package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.data.User;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.HashMap;
import java.util.Map;

final class LoadFoodUserInfoTask extends AsyncTask {
	LoadFoodUserInfoTask(FoodInfoUI activity) {
		super();
		this.activity = activity;
	}

	final FoodInfoUI activity;

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object o) {
		ApiResponse res = (ApiResponse) o;
		if (res == null) {
			FoodInfoUI.handleLoadError(activity);
		} else {
			if (res.isSuccess() && res.isCodeOne()) {
				activity.providerUser = new User();
				activity.providerUser.setUsername(res.getString("username"));
				activity.providerUser.setFanNum(res.getString("fan_num"));
				
				activity.food.setPrivoderFansNum(res.getString("fan_num"));
				activity.food.setPrivoderFollowsNum(res.getString("follow_num"));
				activity.food.setPrivoderFoodPostNum(res.getString("food_post_num"));
				
				activity.infoAdapter.setFood(activity.food);
				activity.infoAdapter.notifyDataSetChanged();

				activity.updateProviderView();

				//载入美食评论
				new LoadFoodCommentsTask(activity).execute(new String[0]);
			} 
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.statusBar.show(R.string.inquireinguserinfo);
	}

	@Override
	protected final void onProgressUpdate(Object as[]) {
	}

	@Override
	protected final Object doInBackground(Object as[]) {
		ApiClient service = ((ClientApp) activity.getApplication()).getService();
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "14");
		map.put("target_username", activity.food.getProviderUsername());
		map.put("version", CacheConfig.getInstance().getAppVersion());
		return service.postInquiry("/user-info.html", map);
	}
}
