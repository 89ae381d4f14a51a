/*
 * Fetches the profile of the user named by UserInfoUI.username, using the path given as the first
 * execute argument, and shows it on that screen. doInBackground only posts the query.
 * onPostExecute builds a User from the reply, queues the picture for loading, hands the user to
 * the adapter and reports success. A null reply shows the network error dialog. For an
 * unsuccessful reply, code 1101 shows the nouser message, code 5 shows the cantgetuser message,
 * and other codes show nothing.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;
import android.widget.Toast;

import com.eltatec.meishi.data.User;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

final class LoadUserInfoTask extends AsyncTask {
	LoadUserInfoTask(UserInfoUI activity) {
		super();
		this.activity = activity;
	}

	final UserInfoUI activity;

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object o) {
		ApiResponse res = (ApiResponse) o;
		if (res == null) {
			UserInfoUI.showNetErrorDialog(activity);
		} else {
			if (res.isSuccess() && res.isCodeOne()) {
				// Every profile field is read from the reply as a string. The picture is also
				// queued for loading with count 1, while LoadUserFoodTask queues food pictures
				// with count 3.
				User user = new User();
				user.setUsername(res.getString("username"));
				user.setNickname(res.getString("nickname"));
				user.setFanNum(res.getString("fan_num"));
				user.setFollowNum(res.getString("follow_num"));
				user.setRestPraiseNum(res.getString("rest_praised_num"));
				user.setFoodPraiseNum(res.getString("food_praised_num"));
				user.setPicture(res.getString("picture"));
				user.setMood(res.getString("mood"));

				//载入用户图片
				activity.pictureLoader.addTextWithCount(res.getString("picture"),
						1);
				
				activity.userAdapter.setUser(user);
				activity.userAdapter.notifyDataSetChanged();
				
				activity.loadPicture();
				
				activity.statusBar.showMessage(R.string.inquiresuccess);
			} else {
				switch (res.getInt("code")) {
				case 1101:
					activity.statusBar.showMessage(R.string.nouser);
					Toast.makeText(activity, R.string.nouser,
							Toast.LENGTH_LONG).show();
					break;
				case 5:
					activity.statusBar.showMessage(R.string.cantgetuser);
					Toast.makeText(activity, R.string.cantgetuser,
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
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
		String path = ((String[]) params)[0];
		Map<String, String> map = CacheConfig.getInstance().getParams();
		// Request id 14 is the same one LoadFoodUserInfoTask sends with its user-info query.
		map.put("rid", "14");
		map.put("target_username", activity.username);
		ApiResponse res = service.postInquiry(path, map);
		return res;
	}
}
