/*
 * Shares a food photo and its text to QQ microblog, then closes ShareFoodUI. The first execute
 * argument is the local photo path and the second is the message. uploadPhoto reads the file into
 * memory, builds a Bundle with the user's QQ access token and openid, posts it through d.a, and
 * returns the ret field of the JSON reply. onPostExecute treats 0 as sent and any other value as
 * failure.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;
import android.os.Bundle;

import com.eltatec.meishi.util.Logger;
import com.tencent.tauth.b.d;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class QqWeiboUploadTask extends AsyncTask {
	QqWeiboUploadTask(ShareFoodUI activity) {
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
		Integer code = (Integer) o;
		activity.progressDialog.dismiss();
		if (code == 0) {
			ShareFoodUI.showToast(activity, R.string.sendedtoweibo);
		}else {
			ShareFoodUI.showToast(activity, R.string.failturesendtoweibo);
		}
		activity.finish();
	}

	@Override
	protected final void onPreExecute() {
		// Updates the progress dialog stored on the activity, appending the user's app key when a
		// user is loaded.
		activity.progressDialog.setMessage(activity
				.getString(R.string.isshareingtoweibo)
				+ (activity.user == null ? "" : activity.user.getAppKey()));
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return uploadPhoto((String[]) params);
	}

	private Integer uploadPhoto(String[] ps) {
		InputStream is = null;
		byte[] buf = null;
		try {
			is = new FileInputStream(ps[0]);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int i = 0;

			// Copies the file in 1024-byte chunks until read returns -1 at end of file.
			while ((i = is.read(bytes)) != -1) {
				baos.write(bytes, 0, i);
			}
			baos.close();
			is.close();
			buf = baos.toByteArray();
		} catch (IOException e) {
			// A read failure is only printed, leaving buf null, and the upload still goes ahead
			// without picture bytes.
			e.printStackTrace();
		}

		if (activity.user == null) {
			// Returns a string resource id, which is non-zero, so onPostExecute reports failure.
			return R.string.failturesendtoweibo;
		}
		Bundle bundle = new Bundle();
		bundle.putString("access_token",
				activity.user.getQqAccessToken());
		bundle.putString("oauth_consumer_key",
				"YOUR_QQ_APP_ID");
		bundle.putString("openid",
				activity.user.getOpenId());
		bundle.putString("content", ps[1]);
		bundle.putByteArray("pic", buf);
		bundle.putByteArray("method", "POST".getBytes());
		

		try {
			String url = "https://graph.qq.com/t/add_pic_t?";
			String response = d.a(url, "POST", bundle);
			String logLine = "RESPONSE: " + response;
			JSONObject json = new JSONObject(response);
			return json.getInt("ret");
		} catch (IOException e) {
			Logger.error(e.getMessage(), e);
		} catch (JSONException e) {
			Logger.error(e.getMessage(), e);
		}
		// -1 signals an I/O or JSON error, which onPostExecute also reports as failure.
		return -1;
	}

}
