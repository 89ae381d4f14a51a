/*
 * Fetches the comment list for the food shown in FoodInfoUI and hands it back to that screen.
 * doInBackground posts the comment query and records either the total count or a failure flag on
 * the activity. onPostExecute reads those fields to update the adapter, or to choose between the
 * network error dialog and a no-comments message.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.net.ApiResponse;

import java.util.List;

final class LoadFoodCommentsTask extends AsyncTask {
	LoadFoodCommentsTask(FoodInfoUI activity) {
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
		List comments = (List) o;
		if (comments != null) {
			activity.adapter.setTotalCount(activity.count);
			activity.statusBar.showMessage(R.string.succeed);
			activity.onCommentsLoaded(comments);
		} else if (activity.dialogShown) {
			// A failed request reaches this branch because doInBackground sets dialogShown. A
			// successful reply that parsed to null shows the no-comments message, unless the flag
			// was already set.
			activity.statusBar.showWarning(R.string.netunused);
			activity.showNetworkErrorDialog();
		} else {
			activity.statusBar.showMessage(R.string.nofoodcomment);
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.statusBar.showProgress(R.string.inquireingfoodcomment);
	}

	@Override
	protected final void onProgressUpdate(Object values[]) {
	}

	@Override
	protected final Object doInBackground(Object params[]) {

		ApiResponse res = ((ClientApp) activity.getApplication()).getService().postInquiry(
				"/food-comments.html", activity.buildCommentParams());
		List comments = null;
		if (res != null && res.isCodeOne()) {
			comments = res.parseList("comment_list", new Comment());
			activity.count = res.getInt("count");
		} else {
			activity.dialogShown = true;
			// Records 0 as the pending action; PostFoodCommentTask records 1 for a failed post.
			activity.pendingAction = 0;
			publishProgress(new String[] { activity.getString(R.string.inqfailed) });
		}
		
		return comments;
	}
}
