/*
 * Checks on a worker thread whether the server can be reached and whether it accepts this client,
 * then drives the activity from the result. onPreExecute opens the activity's progress dialog.
 * doInBackground posts one status request and reduces the outcome to one of three string resource
 * ids. onPostExecute or onCancelled then closes that dialog. The returned id picks the next step:
 * onConnected, onVersionNotSupported, or a warning dialog whose retry button starts a fresh task.
 */
package com.eltatec.meishi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

/**
 * 获取连接状态的任务。
 */
final class CheckConnectionTask extends AsyncTask {
	/**
	 * 持有的Activity引用。
	 */
	final MeiShiUI activity;
	
	/**
	 * 构造函数。
	 */
	CheckConnectionTask(final MeiShiUI activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * A null response and an unsuccessful response both yield connect_fail. A successful response
	 * yields versionNotSupport only when version_status is 3, and connected for any other value,
	 * such as 1.
	 */
	protected final Integer doInBackground(final Object... params) {
		// 发送请求
		final ApiClient client = (
				(ClientApp) activity.getApplication()).getService();
		final Map config = CacheConfig.getInstance().getParams();
		config.put("rid", "101");
		config.put("system_info", ((ClientApp) this.activity.getApplication()).getSystemInfo());
		
		// 同步发送，阻塞中。
		final ApiResponse response = client.postInquiry("/ref-status.html", config);

		if (response == null) {
			publishProgress(new Integer[]{R.string.connect_fail});
			return R.string.connect_fail;
		}
		
		if (!response.isSuccess()) {
			publishProgress(new Integer[]{R.string.connect_fail});
			return R.string.connect_fail;
		}

		final int status = response.getInt("version_status");
		// 当前客户端类型匹配不上服务器的版本类型
		if (status == 3) {
			publishProgress(new Integer[]{R.string.versionNotSupport});
			return R.string.versionNotSupport;
		}
		
		publishProgress(new Integer[]{R.string.connected});
		return R.string.connected;
	}
	
	/**
	 * Android calls this instead of onPostExecute when the task is cancelled, so without it the
	 * dialog opened in onPreExecute would stay on screen.
	 */
	protected final void onCancelled() {
		this.activity.progressDialog.dismiss();
	}
	
	protected final void onPostExecute(final Object obj) {
		final Integer result = (Integer) obj;
		this.activity.progressDialog.dismiss();
		this.activity.showConnectStatus(result);
		// doInBackground returns only these three ids, so the default branch is never reached by
		// this task's own result.
		switch (result) {
		case R.string.connected:
			activity.onConnected();
			break;

		case R.string.connect_fail:
			final AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
			alert.setTitle(this.activity.getString(R.string.warning));
			alert.setMessage(this.activity.getString(R.string.netunused));
			alert.setPositiveButton(this.activity.getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
				public final void onClick(final DialogInterface dialog, final int which) {
					// When the user gives up, release is called before finish.
					activity.release();
					activity.finish();
				}
			});
			alert.setNegativeButton(this.activity.getString(R.string.tryagain),
					new DialogInterface.OnClickListener() {
				public final void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
					// An AsyncTask can be executed only once, so a retry builds a new task. Its
					// onPreExecute reopens the progress dialog.
					new CheckConnectionTask(activity).execute(new String[0]);
				}
			});
			alert.create().show();
			break;

		case R.string.versionNotSupport:
			// 版本不支持
			this.activity.onVersionNotSupported();
			break;

		default:
			break;
		}
	}
	
	protected final void onProgressUpdate(final Object... params) {
	}
	
	/**
	 * 在准备执行前。
	 */
	protected final void onPreExecute() {
		this.activity.progressDialog = ProgressDialog.show(
				(this.activity), "", this.activity.getString(R.string.connecting), true);
	}
}
