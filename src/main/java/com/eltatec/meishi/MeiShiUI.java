/*
 * This is the main tab screen. On creation it records the screen width and chosen cache directory
 * in the shared CacheConfig session, adds one placeholder food tab, checks the network and starts
 * CheckNewMessageService. It installs an IntentForwarder as the static intentDispatcher. The
 * static helpers build MeiShiUI intents carrying an integer "action" extra with the same codes
 * that onNewIntent switches on, and pass them to that dispatcher. updateMessageCount posts through
 * the static uiHandler to handleMessage, which fills the unread badge on the person tab. Every tab
 * change is recorded in tabHistory, and the back key walks that history before offering to exit.
 */
package com.eltatec.meishi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.service.CheckNewMessageService;
import com.eltatec.meishi.update.FireUpdate;
import com.eltatec.meishi.util.LocationCallback;
import com.eltatec.meishi.util.LocationHelper;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

public class MeiShiUI extends TabActivity implements Handler.Callback, View.OnClickListener,
	TabHost.OnTabChangeListener, TabHost.TabContentFactory, LocationCallback {

	/**
	 * Null until onCreate assigns it, so the static send helpers silently drop their intent before
	 * the activity exists.
	 */
	private static IntentListener intentDispatcher = null;

	/**
	 * Static so updateMessageCount can reach the live activity; it is built in onCreate with this
	 * activity as its callback, so messages run handleMessage on the main looper.
	 */
	private static Handler uiHandler;

	ProgressDialog progressDialog = null;

	private LocationHelper locationHelper;

	private TextView messageCountView;

	private CacheConfig session = CacheConfig.getInstance();

	/**
	 * Tag of the tab shown last; it stays null until setupTabs runs, and onTabChanged swaps tab
	 * icons only once it is set.
	 */
	private String currentTab;

	private TabHost tabHost;

	/**
	 * Tab tags from oldest to newest with no repeats; onTabChanged moves a revisited tag to the
	 * end and handleBackPress pops from the end.
	 */
	Vector tabHistory;

	/**
	 * Set after the first location fix so onResume does not start locating again for the rest of
	 * this activity's life.
	 */
	private boolean locationReceived = false;

	/**
	 * Rebuilds all five tabs from scratch. A failure while clearing the old tabs is only logged,
	 * and the rebuild goes on.
	 */
	final void setupTabs() {
		try {
			tabHost.setCurrentTab(0);
			tabHost.clearAllTabs();
		} catch (Throwable t) {
			Logger.error(t.getMessage(), t);
		}

		// Set before the tabs are added so that the onTabChanged calls fired by adding and
		// selecting tabs already swap icons.
		currentTab = "foodtab";
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// 加载显示界面
		View viewFoodTab = inflater.inflate(R.layout.foodtab, null);
		View viewRestTab = inflater.inflate(R.layout.resttab, null);
		View viewShareTab = inflater.inflate(R.layout.sharetab, null);
		View viewSearchTab = inflater.inflate(R.layout.searchtab, null);
		View viewPersonTab = inflater.inflate(R.layout.persontab, null);

		// The unread badge is part of the person tab's indicator view, so it is recreated on every
		// rebuild and handleMessage writes into the newest one.
		messageCountView = (TextView) viewPersonTab
				.findViewById(R.id.messagecount);
		messageCountView.setOnClickListener(this);

		// 标签选项
		String foodTAB = "foodtab";
		String restTAB = "resttab";
		String shareTAB = "sharetab";
		String searchTAB = "searchtab";
		String personTAB = "persontab";

		// 标签1的处理
		addTab(foodTAB, viewFoodTab, new Intent(this, FoodTabUI.class));
		// 餐厅标签的处理
		addTab(restTAB, viewRestTab, new Intent(this, HotResUI.class));
		// 标签2的处理
		addTab(shareTAB, viewShareTab, new Intent(this, ShareDummyUI.class));
		// 标签3的处理
		addTab(searchTAB, viewSearchTab, new Intent(this, SearchTabUI.class));
		// 标签4的处理
		addTab(personTAB, viewPersonTab, session.isLoggedIn() ? new Intent(
				this, PersonInfoUI.class) : new Intent(this, ShareDummyUI.class));

		// 设置默认的标签
		this.tabHost.setCurrentTabByTag(foodTAB);

	}

	/**
	 * Posts what=6 with the count in a "count" extra, and handleMessage applies it on the main
	 * thread. If no MeiShiUI has been created yet, the count is dropped.
	 */
	public static void updateMessageCount(int count) {
		Message msg = new Message();

		msg.what = 6;
		Bundle bundle = new Bundle();
		bundle.putInt("count", count);
		msg.setData(bundle);

		if (uiHandler != null)
			uiHandler.sendMessage(msg);

	}

	/**
	 * Sends action 4, which makes onNewIntent call setupTabs.
	 */
	public static void sendSetupTabs(Context context) {

		Intent intent = new Intent(context, MeiShiUI.class);
		intent.putExtra("action", 4);

		if (intentDispatcher != null)
			intentDispatcher.handle(intent);
	}

	/**
	 * Sends action 3 with the target tag under "TABID"; onNewIntent selects that tag directly.
	 */
	public static void switchToTab(Context context, String tab) {

		Intent intent = new Intent(context, MeiShiUI.class);

		Bundle bundle = new Bundle();
		intent.putExtra("action", 3);
		bundle.putString("TABID", tab);
		intent.putExtras(bundle);

		if (intentDispatcher != null)
			intentDispatcher.handle(intent);
	}

	static void showToast(MeiShiUI ui, int resId) {
		Toast.makeText(ui, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * CheckConnectionTask 的结果: 连接成功后建立所有标签页, 替换占位的标签.
	 */
	final void onConnected() {
		setupTabs();
	}

	final void showConnectStatus(int resId) {
		showToast(this, resId);
	}

	/**
	 * 退出前释放: 停止消息服务.
	 */
	final void release() {
		stopMessageService(this);
	}

	/**
	 * 服务器不再支持此版本: 打开升级界面.
	 */
	final void onVersionNotSupported() {
		openUpdate();
	}

	// 添加选项卡
	private void addTab(String tab, View tabview, Intent intent) {
		this.tabHost.addTab(this.tabHost.newTabSpec(tab).setIndicator(tabview)
				.setContent(intent));
	}

	/**
	 * Sends action 5, which makes onNewIntent call openUpdate; the bundle added is empty.
	 */
	public static void sendStartUpdate(Context context) {

		Intent intent = new Intent(context, MeiShiUI.class);

		Bundle bundle = new Bundle();
		intent.putExtra("action", 5);
		intent.putExtras(bundle);

		if (intentDispatcher != null)
			intentDispatcher.handle(intent);

	}

	static void stopMessageService(MeiShiUI ui) {
		ui.stopService(new Intent(ui, CheckNewMessageService.class));
	}

	/**
	 * Returns true both after stepping back to an earlier tab and after showing the exit dialog.
	 * It goes back only when the newest history entry is the visible tab. It then drops that entry
	 * and, once, a preceding "sharetab" or logged-out "persontab", because those tabs only launch
	 * other activities. Example: history [foodtab, sharetab, searchtab] on searchtab leaves
	 * [foodtab] and selects foodtab. [sharetab, searchtab] empties the history, so the exit dialog
	 * appears.
	 */
	private boolean handleBackPress() {
		if (!tabHistory.isEmpty()) {
			String current = (String) tabHistory.lastElement();
			if (current.equals(this.tabHost.getCurrentTabTag())) {
				tabHistory.remove(current);
				if (!tabHistory.isEmpty()) {
					String previous = (String) tabHistory.lastElement();
					if (previous.equals("sharetab"))
						tabHistory.remove(previous);
					else if (previous.equals("persontab")
							&& !session.isLoggedIn())
						tabHistory.remove(previous);
				}
				if (!tabHistory.isEmpty()) {
					String previous = (String) tabHistory.lastElement();
					this.tabHost.setCurrentTabByTag(previous);
					return true;
				}
			}
		}

		// 对话框的处理
		AlertDialog.Builder builder = new AlertDialog.Builder(MeiShiUI.this);
		builder.setTitle(this.getString(R.string.exittitle));
		builder.setMessage(this.getString(R.string.exit));
		builder.setPositiveButton(this.getString(R.string.ok),
				new MainExitListener(this));
		builder.setNegativeButton(this.getString(R.string.cancel),
				new MainExitCancelListener(this));
		builder.create();
		// Returning true keeps dispatchKeyEvent from passing the back key on to the default
		// handling, which would finish the activity behind the dialog.
		builder.show();
		return true;
	}

	final void openUpdate() {
		// 打开升级的对话框
		Intent iUpdateIntent = new Intent(this, FireUpdate.class);
		startActivity(iUpdateIntent);
	}

	/**
	 * Called by LocationHelper with a fix. It asks the database for praised food near this point,
	 * passing longitude before latitude. If any rows come back, it posts one notification that
	 * opens FoodListUI with "_NEAR_FOOD". That notification uses the fixed id
	 * R.string.near_love_food, so a later one replaces it. Locating stops afterwards even when the
	 * query throws.
	 */
	@Override
	public final void onLocation(double latitude, double longitude) {
		DatabaseHelper helper = new DatabaseHelper(this);
		try {

			List result = helper.getNotifiedPraisedFood(longitude,
					latitude, false);

			if (result != null && result.size() > 0) {
				Integer count = result.size();

				// 显示通知信息
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Notification.Builder notif = new Notification.Builder(this).setSmallIcon(R.drawable.icon)
						.setTicker(this.getString(R.string.near_love_food)).setWhen(System
						.currentTimeMillis());

				Intent intent = new Intent(this, FoodListUI.class);
				intent.putExtra("_NEAR_FOOD", true);
				PendingIntent pendingIntent = PendingIntent
						.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

				// The result count fills the format placeholder in open_near_food; for example, 3
				// rows give that string with 3 inserted.
				notif.setContentTitle(String.format(this
						.getString(R.string.open_near_food), count)).setContentText(this
						.getString(R.string.new_message)).setContentIntent(pendingIntent);
				notif.setDefaults(Notification.DEFAULT_SOUND);

				nm.notify(R.string.near_love_food, notif.build());
			}
		} catch (SQLException e) {
			Logger.error(e.getMessage(), e);
		}

		locationReceived = true;
		locationHelper.stopLocating();
	}

	@Override
	public View createTabContent(String tag) {
		return null;
	}

	/**
	 * Only a back key's ACTION_DOWN runs the history logic; the key is consumed whether
	 * handleBackPress moved to another tab or showed the exit dialog.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (handleBackPress())
					return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Only what=6 is handled: the badge shows the count and becomes visible. Returning false
	 * reports the message as not consumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 6:
			if (messageCountView != null) {
				Bundle bundle = msg.getData();
				int count = bundle.getInt("count");
				messageCountView.setText(Integer.toString(count));
				messageCountView.setVisibility(View.VISIBLE);
			}
			break;

		}

		return false;
	}

	/**
	 * Tapping the badge opens MessageUI with new_message=true, which makes MessageUI cancel its
	 * status-bar notification, and hides the badge until the next count arrives.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.messagecount:
			Intent i = new Intent(this, MessageUI.class);
			i.putExtra("new_message", true);
			startActivity(i);
			messageCountView.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main_tab_host);

		// 按照屏幕宽度设置图像大小
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		String s = "Screen Width = " + width;

		// The screen width in pixels is stored for later bitmap sizing; a 480-pixel-wide screen
		// stores 480.
		session.setBitmapSize(width);

		// 检测存储卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			session.setCacheDir(Environment.getExternalStorageDirectory()
					.getPath()
					+ File.separator + ".meishi" + File.separator);
		} else {
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
			session.setCacheDir(this.getCacheDir().getPath() + File.separator);
		}
		session.clearExpired();

		CacheConfig.clearUploads();

		uiHandler = new Handler(MeiShiUI.this);

		tabHost = getTabHost();
		tabHost.setup(getLocalActivityManager());
		tabHost.setOnTabChangedListener(this);

		// This list must exist before the first addTab, because adding the first tab selects it
		// and calls onTabChanged, which writes to tabHistory.
		tabHistory = new Vector();

		getApplication();
		locationHelper = new LocationHelper(this, this);

		String foodTAB = "foodtab";

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// 加载显示界面
		View viewFoodTab = inflater.inflate(R.layout.foodtab, null);
		// A placeholder food tab showing ShareDummyUI; setupTabs, called by onConnected once
		// CheckConnectionTask succeeds (or later by action 4), replaces it with the full set.
		addTab(foodTAB, viewFoodTab, new Intent(this, ShareDummyUI.class));

		// 判断网络
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		// With no usable network a dialog offers to exit or retry; otherwise CheckConnectionTask
		// runs right away.
		if (networkInfo == null || !networkInfo.isAvailable()) {
			// 没有连接网络
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getString(R.string.warning));
			builder.setMessage(this.getString(R.string.network_not_available));
			builder.setPositiveButton(this.getString(R.string.confirm),
					new MainNoNetworkExitListener(this));
			builder.setNegativeButton(this.getString(R.string.tryagain),
					new MainNoNetworkRetryListener(this));
			Dialog dialog = builder.create();
			dialog.show();
		} else {
			new CheckConnectionTask(MeiShiUI.this).execute(new String[] {});
		}

		intentDispatcher = new IntentForwarder(this);

		// 打开检查信息推送服务
		Intent messageService = new Intent(MeiShiUI.this,
				CheckNewMessageService.class);

		messageService.setAction("ACTION_GET_NEW_MESSAGE");
		// The service is started with command 2 and stopped again only by the exit paths through
		// stopMessageService.
		messageService.putExtra("command", 2);

		this.startService(messageService);
	}

	@Override
	public void onNewIntent(Intent intent) {

		if (intent != null) {
			// A missing "action" extra yields -1 and is ignored. Action 2 sets the window title
			// from "title"; unknown codes do nothing.
			int action = intent.getIntExtra("action", -1);
			if (action >= 0) {
				switch (action) {
				case 2:
					String title = intent.getStringExtra("title");
					this.setTitle(title);
					break;
				case 4:
					setupTabs();
					break;
				case 3:
					String tabid = intent.getStringExtra("TABID");
					this.tabHost.setCurrentTabByTag(tabid);
					break;
				case 5:
					openUpdate();
					break;
				}

				String s = "MeiShiUI.onNewIntent:" + action;
			}
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		locationHelper.stopLocating();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When returning from an activity launched by the share tab or the logged-out person tab,
		// this steps back off that tab. If no earlier tab remains, the exit dialog opens instead.
		if (currentTab != null) {
			if (currentTab.equals("sharetab"))
				handleBackPress();
			else if ((!session.isLoggedIn()) && currentTab.equals("persontab"))
				handleBackPress();
		}

		// Locating starts only for a logged-in user who has not had a fix yet; onPause always
		// stops it.
		if (!locationReceived && CacheConfig.getInstance().isLoggedIn()) {
			locationHelper.startLocating();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Resets the old tab's icon and highlights the new one, records tabId as the newest history
	 * entry, then routes tabs that need login. Logged out, the person tab opens LoginUI with 1 and
	 * the share tab opens LoginUI with 0. Logged in, the share tab opens ShareFoodUI.
	 */
	@Override
	public void onTabChanged(String tabId) {
		String s = "onTabChanged=" + tabId;

		if (currentTab != null) {
			if (currentTab.equals("foodtab")) {
				ImageView imagefood = (ImageView) findViewById(R.id.food);
				imagefood.setImageResource(R.drawable.icon_01);
			}

			if (currentTab.equals("resttab")) {
				ImageView imagerest = (ImageView) findViewById(R.id.rest);
				imagerest.setImageResource(R.drawable.icon_02);
			}

			if (currentTab.equals("sharetab")) {
				ImageView imageshare = (ImageView) findViewById(R.id.share);
				imageshare.setImageResource(R.drawable.icon_03);
			}

			if (currentTab.equals("searchtab")) {
				ImageView imagesearch = (ImageView) findViewById(R.id.search);
				imagesearch.setImageResource(R.drawable.icon_04);
			}

			if (currentTab.equals("persontab")) {
				ImageView imageperson = (ImageView) findViewById(R.id.person);
				imageperson.setImageResource(R.drawable.icon_05);
			}

			if (tabId.equals("foodtab")) {
				ImageView imagefood = (ImageView) findViewById(R.id.food);
				imagefood.setImageResource(R.drawable.icon_01_hover);
			}

			if (tabId.equals("resttab")) {
				ImageView imagerest = (ImageView) findViewById(R.id.rest);
				imagerest.setImageResource(R.drawable.icon_02_hover);
			}

			if (tabId.equals("sharetab")) {
				ImageView imageshare = (ImageView) findViewById(R.id.share);
				imageshare.setImageResource(R.drawable.icon_03_hover);
			}

			if (tabId.equals("searchtab")) {
				ImageView imagesearch = (ImageView) findViewById(R.id.search);
				imagesearch.setImageResource(R.drawable.icon_04_hover);
			}

			if (tabId.equals("persontab")) {
				ImageView imageperson = (ImageView) findViewById(R.id.person);
				imageperson.setImageResource(R.drawable.icon_05_hover);
				this.setTitle(this.getString(R.string.title_person));
			}

			currentTab = tabId;
		}

		// 设置前进到后退的标签
		if (tabHistory.contains(tabId)) {
			tabHistory.remove(tabId);
		}

		tabHistory.add(tabId);

		// 未登陆的处理
		if (!session.isLoggedIn()) {
			if (tabId.equals("persontab")) {
				Intent intent = LoginUI
						.createIntent(this, 1);
				this.startActivity(intent);
			} else if (tabId.equals("sharetab")) {
				Intent intent = LoginUI
						.createIntent(this, 0);
				this.startActivity(intent);
			}
		} else {

			if (tabId.equals("sharetab")) {
				Intent intent = new Intent(this, ShareFoodUI.class);
				this.startActivity(intent);

			}
		}
	}

}
