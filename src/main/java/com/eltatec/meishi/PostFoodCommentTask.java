/*
 * Posts the text in FoodInfoUI.commentText as a comment on the current food, with reply_id -1, and
 * reports the outcome. doInBackground returns TRUE only for a non-null reply with code one.
 * onPostExecute shows a success message, or on FALSE records pending action 1 and opens the
 * network error dialog.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

final class PostFoodCommentTask extends AsyncTask {
	PostFoodCommentTask(FoodInfoUI activity) {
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
		Boolean success = (Boolean) o;
		if (success != null) {
			if (success) {
				activity.statusBar.showMessage(R.string.sendcommentsuccess);
				activity.showToast(R.string.sendcommentsuccess);
			} else {
				activity.dialogShown = true;
				// Pending action 1 marks the failed post, while LoadFoodCommentsTask uses 0 for a
				// failed comment load.
				activity.pendingAction = 1;
				activity.showNetworkErrorDialog();
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.statusBar.showProgress(R.string.sendingcomment);
	}

	@Override
	protected final void onProgressUpdate(Object values[]) {
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		ApiClient service = ((ClientApp) activity.getApplication()).getService();
		Map<String, String> map = CacheConfig.getInstance().getParams();
		map.put("rid", "38");
		map.put("food_id", activity.food.getId());
		map.put("comment", activity.commentText);
		map.put("reply_id", "-1");
		ApiResponse res = service.postInquiry(
				"/food-postcomment.html", map);
		boolean success = res != null &&  res.isCodeOne();
		return success ? Boolean.TRUE : Boolean.FALSE;
	}
}
