/*
 * Sends an unfollow request for one user off the UI thread, in the same way as FollowTask but with
 * its own request id. The listener gets 0 before the request, then 1, 2 or 3 from the response's
 * "code", each with a matching toast. On success the passed User is changed in place: the fan
 * count drops by one and the friendship value steps back. The listener is then told to refresh.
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

public final class CancelFollowTask extends AsyncTask<String, Object, Object> {

	private Activity activity;
	private CancelFollowListener listener;
	private User user;

	public CancelFollowTask(Activity activity,User user) {
		this.activity = activity;
		this.user=user;
		listener = null;
	}

	private void showToast(int resourceId) {
		Toast.makeText(this.activity, activity.getString(resourceId),
				Toast.LENGTH_LONG).show();
	}

	public void setListener(CancelFollowListener listener) {
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(String[] params) {
		ClientApp app = ((ClientApp) activity.getApplicationContext());
		ApiClient service = app.getService();
		// The URL is the first argument given to execute.
		String url = params[0];
		Map<String, String> formatParams = CacheConfig.getInstance().getParams();
		formatParams.put("rid", "18");
		formatParams.put("target_username", this.user.getUsername());
		formatParams.put("access_key", "debug");
		ApiResponse response = service.postInquiry(url, formatParams);
		return response;
	}

	protected final void onPostExecute(Object result) {
		ApiResponse resultObj = (ApiResponse) result;
		// A null response ends the task with no toast and no result.
		if (resultObj != null) {
			int code = resultObj.getInt("code");
			if (code == 1) {
				showToast(R.string.cancelfollowsuccess);
				if (listener != null) {
					// Changes happen only when a listener is set, and the fan count must parse as
					// an integer; for example, "13" becomes "12".
					int fannum=Integer.parseInt(this.user.getFanNum());
					this.user.setFanNum(String.valueOf(fannum-1));
					// An unset friendship stays unset; "1" becomes "0" and every other value
					// becomes "2", for example "3" becomes "2".
					if(this.user.getFriendShip()!=null)
					{
						if(this.user.getFriendShip().equals("1"))
						{
								this.user.setFriendShip("0");
							
						}else
						{
							this.user.setFriendShip("2");
						}
					}
					listener.onCancelResult(1);						
					listener.onUserUpdated();
				}
			} else if (code == 2) {
				showToast(R.string.cancelfollowfailture);
				if (listener != null) {
					listener.onCancelResult(2);
				}
			} else if (code == 3) {
				showToast(R.string.nofollowed);
				if (listener != null) {
					listener.onCancelResult(3);
				}
			}
		}
	}

	protected final void onPreExecute() {
		if (listener != null) {
			listener.onCancelResult(0);
		}

	}

	protected final void onProgressUpdate(Object[] values) {
	}
}
