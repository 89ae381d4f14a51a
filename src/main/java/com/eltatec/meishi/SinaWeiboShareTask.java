/*
 * Posts a food photo and its message to Weibo with the OAuth token pair stored on the user, then
 * closes ShareFoodUI. The first execute argument is the local photo path and the second is the
 * message text. shareToSina signs the status and source form parts into an Authorization header,
 * adds the common parameters as headers, and uploads the file through the activity. A null result
 * means the upload returned HTTP 200, and onPostExecute shows the sent message only for null.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;
import android.util.Log;

import com.eltatec.meishi.oauth.FormPart;
import com.eltatec.meishi.oauth.OAuthToken;
import com.eltatec.meishi.oauth.OAuthUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;

final class SinaWeiboShareTask extends AsyncTask {
	SinaWeiboShareTask(ShareFoodUI activity) {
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
		if (code == null) {
			ShareFoodUI.showToast(activity, R.string.sendedtoweibo);
		}else{
			ShareFoodUI.showToast(activity, R.string.failturesendtoweibo);
		}
		activity.finish();
	}

	@Override
	protected final void onPreExecute() {
		activity.progressDialog.setMessage(activity
				.getString(R.string.isshareingtoweibo)
				+ (activity.user == null ? "" : activity.user.getAppKey()));
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return shareToSina((String[]) params);
	}

	private Integer shareToSina(String[] ps) {
		if (activity.user == null) {
			// A non-null return, here a resource id, makes onPostExecute report failure.
			return R.string.failturesendtoweibo;
		}
		OAuthToken oauthToken = new OAuthToken();
		oauthToken.setToken(activity.user.getToken()); 
		oauthToken.setTokenSecret(activity.user.getTokenSecret());
		Map<String, String> params = OAuthUtil.commonParams();
		String message = "";
		try {
			// The message is URL-encoded as UTF-8 before signing; if encoding fails, it stays
			// empty.
			message = URLEncoder.encode(ps[1], "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("RIT_MS", e.getMessage());
		}
		FormPart[] formParts=new FormPart[2]; 
		formParts[0]=new FormPart("status", message); 
		formParts[1]=new FormPart("source", "YOUR_SINA_APP_KEY");
		String url = activity.getString(R.string.sina_api_url) + "/statuses/upload.json";
		Map<String,String> headers=new HashMap<String, String>(); 
		String authHeader=OAuthUtil.buildAuthHeader(url, formParts, oauthToken);
		headers.put("Authorization", authHeader);
		for (String key : params.keySet()) {
			headers.put(key, params.get(key));
		}
		int resCode = activity.uploadFile(ps[0], 
				"/statuses/upload.json", headers, formParts);
		// Any status other than 200 yields 0, which onPostExecute counts as failure.
		return resCode == HttpStatus.SC_OK?null:0;
	}

}
