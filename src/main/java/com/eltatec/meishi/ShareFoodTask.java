/*
 * Posts a food photo with its description from ShareFoodUI and, on success, forwards it to each
 * microblog that is both bound and ticked. doInBackground saves the bitmap to a temp file, uploads
 * it, and posts the food with the returned picture id. picUrl is set there so the follow-up share
 * tasks can read the saved file. onPostExecute starts SinaWeiboShareTask and QqWeiboUploadTask as
 * chosen, then either finishes the upload or closes the screen.
 */
package com.eltatec.meishi;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.eltatec.meishi.util.FileStore;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;

import java.io.File;

final class ShareFoodTask extends AsyncTask {
	ShareFoodTask(ShareFoodUI activity) {
		super();
		this.activity = activity;
	}

	final ShareFoodUI activity;

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object o) {
		Boolean success = (Boolean) o;
		activity.progressDialog.dismiss();
		if (success != null && success) {
			ShareFoodUI.showToast(activity, R.string.sharefoodsuccess);
			if (activity.isWeiboBound() && activity.weiboCheck.isChecked()) {
				new SinaWeiboShareTask(activity).execute(new String[] { activity.picUrl,
						activity.descriptionEdit.getText().toString() });
			}
			if (activity.isQqBound() && activity.qqCheck.isChecked()) {
				new QqWeiboUploadTask(activity).execute(new String[] { activity.picUrl,
						activity.descriptionEdit.getText().toString() });
			}
			if (activity.uploading) {
				ShareFoodUI.finishUpload(activity);
			} else {
				activity.finish();
			}
		} else {
			ShareFoodUI.showToast(activity, R.string.sharefoodfailure);
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.progressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.isshareingfood), true);
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
	}

	@Override
	protected final Object doInBackground(Object... params) {
		ApiClient service = ((ClientApp) activity.getApplication()).getService();
		File file = activity.imageLoader.newTempFile();
		// With no photo, nothing is uploaded and the result is false, so the failure toast
		// appears.
		if(activity.photo != null){
			FileStore.saveBitmap(activity.photo, file);
			
			activity.picUrl = file.getAbsolutePath();
			String pictureId = service.uploadFile(activity.picUrl, "food", "",
					activity.descriptionEdit.getText().toString());
			
			ApiResponse res = service.postInquiry("/food-post.html", ShareFoodUI.buildShareParams(activity,pictureId));
			if (res != null && res.isCodeOne()) {
				return true;
			}
			// Set only when the food post is not confirmed. A later successful run then ends with
			// finishUpload instead of finish.
			activity.uploading = true;
		}
		return false;
	}

}
