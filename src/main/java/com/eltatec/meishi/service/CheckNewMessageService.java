package com.eltatec.meishi.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.eltatec.meishi.ClientApp;
import com.eltatec.meishi.MeiShiUI;
import com.eltatec.meishi.MessageUI;
import com.eltatec.meishi.R;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;

import java.util.Map;

/**
 * 检查新消息的服务: 用户登录后定时查询未读消息数(/message-unreadcount.html),
 * 交给 MeiShiUI 显示; 有新消息时在状态栏通知, 点击打开 MessageUI.
 */
public class CheckNewMessageService extends Service {
	/** 开始定时检查的命令 */
	private static final int COMMAND_CHECK = 2;
	/** 检查间隔(毫秒) */
	private static final long INTERVAL = 60 * 1000;

	private final Handler handler = new Handler();
	private int lastCount = 0;

	private final Runnable checker = new Runnable() {
		public void run() {
			if (CacheConfig.getInstance().isLoggedIn()) {
				new CountTask().execute();
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getIntExtra("command", 0) == COMMAND_CHECK) {
			handler.removeCallbacks(checker);
			handler.post(checker);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(checker);
		super.onDestroy();
	}

	/** 有新消息时的状态栏通知 */
	final void notifyNewMessages(int count) {
		Intent intent = new Intent(this, MessageUI.class);
		intent.putExtra("new_message", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pit = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		Notification notif = new Notification.Builder(this).setSmallIcon(R.drawable.icon)
				.setTicker(getString(R.string.new_message_notification))
				.setContentTitle(getString(R.string.new_message_notification))
				.setContentText(String.valueOf(count)).setContentIntent(pit).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND).build();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.notify(R.string.new_message_notification, notif);
	}

	/** 查询未读消息数 */
	private final class CountTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			Map<String, String> inq = CacheConfig.getInstance().getParams();
			inq.put("rid", "84");
			ApiResponse response = ((ClientApp) getApplication()).getService().postInquiry(
					"/message-unreadcount.html", inq);
			if (response != null && response.isSuccess()) {
				return response.getInt("count");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer count) {
			if (count != null && count > 0) {
				MeiShiUI.updateMessageCount(count);
				if (count > lastCount) {
					notifyNewMessages(count);
				}
			}
			if (count != null) {
				lastCount = count;
			}
		}
	}
}
