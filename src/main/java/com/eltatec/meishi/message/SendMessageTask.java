/*
 * Posts a message to /message-send.html in the background and reports progress through
 * OnResultListener: 0 when starting, then 1 to 4 by response code. A missing or unsuccessful
 * response instead opens a dialog offering to give up, which finishes the activity, or to retry
 * with a new task. Outcomes are also shown to the user as toasts.
 */
package com.eltatec.meishi.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.eltatec.meishi.ClientApp;
import com.eltatec.meishi.R;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.HashMap;
import java.util.Map;

public final class SendMessageTask extends AsyncTask {

	Activity activity;
	OnResultListener listener = null;
	String content;
	String recipient;
	private boolean useDebugKey = false;

	public SendMessageTask(Activity activity, String recipient, String content) {
		super();
		this.activity = activity;
		this.recipient = recipient;
		this.content = content;
	}

	/**
	 * Choosing this overload is what enables useDebugKey; the debug parameters apply only while
	 * not logged in.
	 */
	public SendMessageTask(Activity activity, String recipient, String content, byte btag) {
		super();
		this.activity = activity;
		this.recipient = recipient;
		this.content = content;
		useDebugKey = true;
	}

	private void showToast(int id) {
		Toast.makeText(activity, activity.getString(id), Toast.LENGTH_LONG)
				.show();
	}

	public final void setListener(OnResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		ApiClient client = ((ClientApp) activity.getApplicationContext())
				.getService();
		Map reqParams;
		// Not logged in with the debug flag: builds a fresh map with a debug access key and empty
		// username; otherwise starts from CacheConfig's params and adds the message fields to
		// them.
		if (useDebugKey && !CacheConfig.getInstance().isLoggedIn()) {
			reqParams = new HashMap();
			reqParams.put("access_key", "debug");
			reqParams.put("username", "");
			reqParams.put("version", CacheConfig.getInstance().getAppVersion());
		} else {
			reqParams = CacheConfig.getInstance().getParams();
		}
		reqParams.put("rid", "82");
		reqParams.put("recipient", recipient);
		reqParams.put("content", content);
		ApiResponse response = client.postInquiry("/message-send.html", reqParams);
		// A failed call and a response whose isSuccess is false both become null, and
		// onPostExecute treats both as a network failure.
		return response == null || !response.isSuccess() ? null : response;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object result) {
		ApiResponse response = (ApiResponse) result;
		if (response == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.warning));
			builder.setMessage(activity.getString(R.string.netunused));

			builder.setPositiveButton(activity.getString(R.string.giveup),
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialoginterface, int i) {
							activity.finish();
						}
					});
			builder.setNegativeButton(activity.getString(R.string.tryagain),
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialoginterface, int i) {
							// The retry uses the three-argument constructor, so it runs without
							// the debug key, but it keeps the same listener.
							SendMessageTask messagesendtask = new SendMessageTask(
									activity, recipient, content);
							messagesendtask.setListener(listener);
							messagesendtask.execute(new String[0]);
							dialoginterface.dismiss();
						}
					});

			builder.create();
			builder.show();
		} else {
			// Code mapping: 1 gives result 1, 2 gives 2, 1101 gives 3, and any other code gives 4
			// with the access-key toast.
			int code = response.getInt("code");
			if (code == 1) {
				showToast(R.string.sendsucceed);
				if (listener != null) {
					listener.onResult(1);
				}
			} else if (code == 2) {
				showToast(R.string.sendfailure);
				if (listener != null) {
					listener.onResult(2);
				}
			} else if (code == 1101) {
				if (listener != null) {
					listener.onResult(3);
				}
				showToast(R.string.noreceiver);
			} else {
				if (listener != null) {
					listener.onResult(4);
				}
				showToast(R.string.accesskeywrong);
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the listener sees 0 before any outcome
		// code.
		if (listener != null) {
			listener.onResult(0);
		}
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
	}
}
