/*
 * Registers a new user, with or without an avatar, and logs in right after a successful
 * registration. onPreExecute opens a progress dialog. doInBackground saves and uploads the avatar
 * if there is one, posts the registration, and on code one calls login on the worker thread.
 * onPostExecute closes the dialog and either passes the response to onRegisterResult or shows the
 * network error.
 */
package com.eltatec.meishi;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.util.FileStore;

import java.io.File;
import java.util.Map;

/**
 * 注册用户的后台任务。
 */
final class RegisterTask extends AsyncTask {
	/**
	 * 持有的Activity引用。
	 */
	final RegisterUI activity;
	
	/**
	 * 构造函数。
	 */
	RegisterTask(final RegisterUI activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * 后台方法。
	 */
	protected final ApiResponse doInBackground(final Object... params) {
		// The first execute argument is the registration URL.
		final String url = (String) params[0];
		
		final ApiClient client = (
				(ClientApp) this.activity.getApplication()).getService();
		ApiResponse response = null;
		
		if (this.activity.avatarBitmap == null) {
			// 无头像下注册
			final Map config = activity.buildRegisterParams("");
			response = client.postInquiry(url, config);
		} else {
			// 上传图片并获得地址
			final File file = this.activity.imageChooser.newTempFile();
			FileStore.saveBitmap(this.activity.avatarBitmap, file);
			// The string returned by the upload goes to buildRegisterParams in place of the empty
			// string used when there is no avatar.
			final String image = client.uploadFile(file.getAbsolutePath(), "user", "", "");
			
			// 设置参数
			final Map config = activity.buildRegisterParams(image);
			// 同步发送，阻塞中。
			response = client.postInquiry(url, config);
		}
		
		if (response == null) {
			this.activity.requestFailed = true;
		} else {
			if (response.isCodeOne()) {
				// login runs here on the worker thread, so it finishes before onPostExecute shows
				// the registration result.
				this.activity.login(client);
			}
		}
		
		return response;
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
		final ApiResponse response = (ApiResponse) obj;
		this.activity.progressDialog.dismiss();
		if (response != null) {
			this.activity.onRegisterResult(response);
		} else {
			if (this.activity.requestFailed) {
				this.activity.showNetErrorDialog();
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
		this.activity.statusText.setText(R.string.registeing);
		activity.progressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.registeing), true);
		activity.progressDialog.show();
	}
}
