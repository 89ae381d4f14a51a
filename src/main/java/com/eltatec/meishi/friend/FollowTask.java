/*
 * Sends a follow request for one user off the UI thread and reports the outcome on the UI thread.
 * The URL comes from the first execute argument. onPreExecute signals 0 to the listener.
 * onPostExecute turns the response's "code" into a toast and a listener result of 1, 2 or 3. On
 * success it also updates the passed User in place, raising the fan count and the friendship
 * value, then asks the listener to refresh.
 */
package com.eltatec.meishi.friend;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.eltatec.meishi.ClientApp;
import com.eltatec.meishi.R;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

public final class FollowTask extends AsyncTask<String, Object, Object> {

	private Activity activity;
	private FollowListener listener;
	private User user;

	public FollowTask(Activity activity,User user) {
		this.activity = activity;
		this.user=user;
		listener = null;
	}

	private void showToast(int resourceId) {
		Toast.makeText(this.activity, activity.getString(resourceId),
				Toast.LENGTH_LONG).show();
	}

	public void setListener(FollowListener listener) {
		this.listener = listener;
	}

	protected final Object doInBackground(String[] params) {
		ClientApp app = ((ClientApp) activity.getApplicationContext());
		ApiClient service = app.getService();
		String url = params[0];
		// The request starts from the CacheConfig parameter map and adds the target user's name to
		// it.
		Map<String, String> formatParams = CacheConfig.getInstance().getParams();
		formatParams.put("rid", "17");
		formatParams.put("target_username", this.user.getUsername());
		formatParams.put("access_key", "debug");
		ApiResponse response = service.postInquiry(url, formatParams);
		return response;
	}

	protected final void onCancelled() {
		super.onCancelled();
	}

	protected final void onPostExecute(Object result) {
		ApiResponse resultObj = (ApiResponse) result;
		// A null response gives no toast and no result callback, so the listener has only seen 0.
		if (resultObj != null) {
			int code = resultObj.getInt("code");
			if (code == 1) {
				showToast(R.string.followsuccess);
				if (listener != null) {
					// The user is changed only when a listener is set, and the fan count must be a
					// decimal string; for example, "12" becomes "13".
					int fannum=Integer.parseInt(this.user.getFanNum());
					this.user.setFanNum(String.valueOf(fannum+1));
					if(this.user.getFriendShip()!=null)
					{
						// "0" becomes "1", and any other non-null value becomes "3"; for example,
						// "2" becomes "3".
						if(this.user.getFriendShip().equals("0"))
						{
							this.user.setFriendShip("1");
						}else
						{
							this.user.setFriendShip("3");
						}
					}
						listener.onFollowResult(1);						
						listener.onUserUpdated();
					
				}
			} else if (code == 2) {
				showToast(R.string.followfailture);
				if (listener != null) {
					listener.onFollowResult(2);
				}
			} else if (code == 3) {
				showToast(R.string.followed);
				if (listener != null) {
					listener.onFollowResult(3);
				}
			}
		}
	}

	protected final void onPreExecute() {
		if (listener != null) {
			listener.onFollowResult(0);
		}

	}

	protected final void onProgressUpdate(Object[] values) {
	}
}
