package com.eltatec.meishi.update;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.eltatec.meishi.ClientApp;
import com.eltatec.meishi.R;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

/**
 * 升级检查: 向服务器询问此版本的状态(/ref-status.html), 显示此版本是最新的还是必须升级.
 */
public class FireUpdate extends Activity {
	private TextView statusView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dummy);
		statusView = (TextView) findViewById(R.id.lblWaiting);
		statusView.setText(R.string.connecting);
		new VersionTask().execute();
	}

	private final class VersionTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			ClientApp app = (ClientApp) getApplication();
			Map<String, String> inq = CacheConfig.getInstance().getParams();
			inq.put("rid", "101");
			inq.put("system_info", app.getSystemInfo());
			ApiResponse response = app.getService().postInquiry("/ref-status.html", inq);
			if (response == null || !response.isSuccess()) {
				return R.string.connect_fail;
			}
			// 3: 服务器不再支持此版本
			if (response.getInt("version_status") == 3) {
				return R.string.versionNotSupport;
			}
			return R.string.version_current;
		}

		@Override
		protected void onPostExecute(Integer result) {
			statusView.setText(result);
		}
	}
}
