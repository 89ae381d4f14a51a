/*
 * Posts a reply comment on the food shown in FoodInfoUI from a background thread, then reports the
 * server's answer on the UI thread. doInBackground builds the request from the shared CacheConfig
 * parameter map plus the food's id, its picture and the reply id. onPostExecute turns the result
 * code into a toast and a status bar message. A null response counts as a network failure: the UI
 * records pending action 4 and shows its network error dialog.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

final class CommentTask extends AsyncTask {
	final FoodInfoUI foodInfoUI;

	CommentTask(FoodInfoUI ui) {
		super();
		foodInfoUI = ui;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// execute must be given String arguments so the varargs array really is a String[], in the
		// order url, reply id, comment text; otherwise this cast or the indexing below throws.
		String[] args = (String[]) params;
		ApiClient client = ((ClientApp) foodInfoUI.getApplication()).getService();
		String url = args[0];
		String replyId = args[1];
		String text = args[2];
		Map param = CacheConfig.getInstance().getParams();
		param.put("rid", "38");
		param.put("food_id", foodInfoUI.food.getId());
		// The localized reply string is put in front of the typed text, so typing "nice" sends the
		// reply prefix followed directly by "nice".
		param.put("comment", new StringBuilder(String.valueOf(foodInfoUI.getString(R.string.reply))).append(text).toString());
		param.put("picture", foodInfoUI.food.getPicture());
		param.put("reply_id", replyId);
		return client.postInquiry(url, param);
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object rawResult) {
		ApiResponse response = (ApiResponse) rawResult;
		if (response != null) {
			// Only codes 1, 2 and 1001 get feedback; any other code leaves the progress message
			// from onPreExecute on the status bar.
			if (response.getInt("code") == 1) {
				foodInfoUI.showToast(R.string.replysuccess);
				foodInfoUI.statusBar.showSuccess(R.string.replysuccess);
				return;
			}
			if (response.getInt("code") == 2) {
				foodInfoUI.statusBar.showWarning(R.string.replysfailture);
				foodInfoUI.showToast(R.string.replysfailture);
				return;
			}
			if (response.getInt("code") == 1001) {
				foodInfoUI.statusBar.showError(R.string.paramwrong);
				foodInfoUI.showToast(R.string.paramwrong);
				return;
			}
		} else {
			foodInfoUI.pendingAction = 4;
			foodInfoUI.showNetworkErrorDialog();
		}
	}

	@Override
	protected final void onPreExecute() {
		foodInfoUI.statusBar.showProgress(R.string.sendingcomment);
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
	}
}
