/*
 * Profile header that shows the bound user's nickname, mood and avatar and turns button clicks
 * into activity launches, a logout confirmation and a dialog for binding or unbinding two social
 * accounts. initViews must run before bindUser, which writes into the views it looks up, and
 * setDbHelper before any bind check or result handler, since they read the stored AppUser through
 * dbHelper. Package-level static helpers take the view and act on its fields: clearing stored
 * credentials after logout or unbind results, showing dialogs, and launching QQ authorization.
 * a(Object) then unregisters that receiver, passes a get_info request to the library, parses the
 * returned JSON and either starts BindOauthTask or posts a message to handler.
 */
package com.eltatec.meishi.person;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltatec.meishi.FoodListUI;
import com.eltatec.meishi.FriendTabUI;
import com.eltatec.meishi.LoveRestUI;
import com.eltatec.meishi.MeiShiUI;
import com.eltatec.meishi.MessageUI;
import com.eltatec.meishi.R;
import com.eltatec.meishi.SynchronousUI;
import com.eltatec.meishi.data.AppUser;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.data.QQData;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.ImageLoadable;
import com.tencent.tauth.TAuthView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoTopView extends LinearLayout implements Handler.Callback, View.OnClickListener, // 监听事件
		ImageLoadable, com.tencent.tauth.b.c {
	private ImageView avatarView;
	private TextView nickNameView; // 昵称视图
	private TextView moodView; // 个性签名视图
	/**
	 * Package-visible; hidden by initViews and again whenever the message button opens the message
	 * screen.
	 */
	TextView messageCountView; // 未读消息视图
	private TextView logoutTextView;
	private AppUser user;

	CacheConfig sessionManager = CacheConfig.getInstance(); // 设置参数
	/**
	 * Set at the start of loadImage even when no holder is bound, so isImageLoaded turns true
	 * after the first attempt.
	 */
	private boolean avatarLoaded = false;
	private PersonInfoHolder userHolder;
	/**
	 * Null until bindUser gets a holder; the fan and follow buttons read its counts, so they need
	 * a bound user.
	 */
	private User currentUser = null;
	/**
	 * Stays -1 until resetPosition sets it to 0, which PersonInfoAdapter does right after
	 * inflating this view.
	 */
	private int position = -1;
	/**
	 * Registered by startQqAuth and unregistered at the start of a(Object).
	 */
	PersonInfoAuthReceiver authReceiver;
	String accessToken; // 访问权证
	String openId; // 用户唯一标识
	Context context;
	String qqScreenName = null;
	boolean bindFailed = false;
	PersonInfoCallback listener; // 信息监听
	String nickName; // 昵称
	String avatarUrl; // 头像
	DatabaseHelper dbHelper; // 数据库
	ProgressDialog progressDialog = null;
	/**
	 * Static, so each initViews call replaces the Handler seen by every instance; a(Object) skips
	 * posting while it is null.
	 */
	private static Handler handler;
	/**
	 * handleUnbindResult calls equals on it, so it must be set before an unbind result arrives;
	 * "1" selects the token set checked by isSinaBound, any other value the QQ set.
	 */
	String bindType;

	public PersonInfoTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 打开粉丝或者关注列表
	 * 
	 * @param type
	 *            1：要打开粉丝列表 0：要打开关注列表
	 */
	private void openFriendList(int type) {
		// Counts are strings compared with "0", so any other text, including an empty one, opens
		// the list; a type other than 0 or 1 does nothing.
		if (type == 1) { // 打开粉丝列表
			if (!currentUser.getFanNum().equals("0")) { // 粉丝不为0
				Intent intent = FriendTabUI.createIntent(getContext(), type,
						sessionManager.getUsername());
				getContext().startActivity(intent);
			} else {
				showToast(R.string.nofans);
			}
		} else if (type == 0) { // 打开关注列表
			if (!currentUser.getFollowNum().equals("0")) {
				Intent intent = FriendTabUI.createIntent(getContext(), type,
						sessionManager.getUsername());
				getContext().startActivity(intent);
			} else {
				showToast(R.string.nofollow);
			}
		}
	}

	// 退出登录成功后清除本地帐号信息
	static void handleLogoutResult(PersonInfoTopView view, ApiResponse result) {
		// Any code other than 1 leaves everything as it is and shows no message.
		if (result.getInt("code") == 1) {
			SharedPreferences.Editor editor = view.getContext()
					.getSharedPreferences("meishi", Context.MODE_PRIVATE).edit();
			editor.remove("username");
			editor.remove("user_access_key");
			editor.commit();
			// A SQLException while updating the stored user is only logged, and logout still
			// continues with the session and tabs.
			try {
				AppUser user = view.dbHelper.getUser();
				user.setAccessKey(null);
				user.setAppKey(null);
				user.setToken(null);
				user.setTokenSecret(null);
				user.setLastUpdateDate(new Date());
				view.dbHelper.getUserDao().update(user);
			} catch (SQLException e) {
				Logger.error(e.getMessage(), e);
			}
			view.sessionManager.logout();
			view.showToast(R.string.logoutsuccess);
			MeiShiUI.sendSetupTabs(view.getContext());
			MeiShiUI.switchToTab(view.getContext(), "foodtab");
		}
	}

	// 打开腾讯授权页面
	static void startQqAuth(PersonInfoTopView view, String clientId, String target) {
		// The receiver is registered before TAuthView is launched and is filtered to one action;
		// the permission argument limits delivery to broadcasters that hold it.
		view.authReceiver = new PersonInfoAuthReceiver(view);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		view.context.registerReceiver(view.authReceiver, filter, "com.eltatec.meishi.permission.QQ_AUTH", null);
		Intent authIntent = new Intent(view.context, TAuthView.class);
		authIntent.putExtra("client_id", clientId);
		authIntent.putExtra("scope",
				"get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album,get_info,add_t,add_pic_t,del_t,get_repost_list,get_other_info,get_fanslist,get_idolist,add_idol,del_idol");
		authIntent.putExtra("target", target);
		authIntent.putExtra("callback", "");
		view.context.startActivity(authIntent);
	}

	private static boolean isNotBlank(String s) {
		// Whitespace-only text counts as blank: "  " trims to length 0 and gives false.
		if (s != null && s.trim().length() != 0)
			return true;
		else
			return false;
	}

	final void showToast(int resId) {
		Toast.makeText(getContext(), getContext().getString(resId),
				Toast.LENGTH_LONG).show();
	}

	static void markBindFailed(PersonInfoTopView view) {
		view.bindFailed = true;
	}

	// 解绑结果处理：清除对应微博的授权信息
	static void handleUnbindResult(PersonInfoTopView view, ApiResponse result) {
		// Codes 1 and 2 both count as success; for example code 0 shows the failure toast and
		// changes nothing.
		if (result.getInt("code") != 1 && result.getInt("code") != 2) {
			view.showToast(R.string.unbindfailture);
		} else {
			try {
				AppUser user = view.dbHelper.getUser();
				if (view.bindType.equals("1")) {
					user.setToken(null);
					user.setTokenSecret(null);
					user.setAppKey(null);
				} else {
					user.setQqAccessToken(null);
					user.setQqAppKey(null);
					user.setOpenId(null);
				}
				// Only one account's credentials are cleared, chosen by bindType; the other
				// account stays bound.
				user.setLastUpdateDate(new Date());
				view.dbHelper.getUserDao().update(user);
			} catch (SQLException e) {
				Logger.error(e.getMessage(), e);
			}
			view.showToast(R.string.unbindsuccess);
		}
	}

	private boolean isSinaBound() {
		boolean bound = false;
		try {
			// Rereads the stored user on each check; if the read throws, the field keeps its
			// earlier value, which may be null.
			user = dbHelper.getUser();
		} catch (SQLException e) {
			Logger.error(e.getMessage(), e);
		}
		// Bound only when all three values are non-blank, so a partly cleared record reads as
		// unbound.
		if (user != null && isNotBlank(user.getAppKey())
				&& isNotBlank(user.getToken())
				&& isNotBlank(user.getTokenSecret())) {
			bound = true;
		}
		return bound;
	}

	private boolean isQqBound() {
		boolean bound = false;
		try {
			user = dbHelper.getUser();
		} catch (SQLException e) {
			Logger.error(e.getMessage(), e);
		}
		if (user != null && isNotBlank(user.getQqAppKey())
				&& isNotBlank(user.getQqAccessToken())
				&& isNotBlank(user.getOpenId())) {
			bound = true;
		}
		return bound;
	}

	// 网络不可用时提示放弃或重试退出
	static void showNetworkErrorDialog(PersonInfoTopView view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(view.getContext().getString(R.string.warning));
		builder.setMessage(view.getContext().getString(R.string.netunused));
		// Give up is the positive button and try again the negative one; both listeners hold this
		// view.
		builder.setPositiveButton(view.getContext().getString(R.string.giveup),
				new PersonInfoLogoutGiveUpListener(view));
		builder.setNegativeButton(view.getContext().getString(R.string.tryagain),
				new PersonInfoLogoutTryAgainListener(view));
		builder.create();
		builder.show();
	}

	static Map buildRequestParams(PersonInfoTopView view) {
		// Adds rid 13 to whatever map the session returns and hands back that same map.
		Map params = view.sessionManager.getParams();
		params.put("rid", "13");
		return params;
	}

	static void openSynchronousUI(PersonInfoTopView view) {
		Intent intent = new Intent(view.getContext(), SynchronousUI.class);
		view.getContext().startActivity(intent);
	}

	// 初始化视图控件
	public final void initViews() {
		// Expects the header layout to be inflated already; every button below routes its clicks
		// to onClick.
		avatarView = (ImageView) findViewById(R.id.persionpic);
		nickNameView = (TextView) findViewById(R.id.nickNameTxt);
		Button appExitBtn = (Button) this.findViewById(R.id.logout);
		appExitBtn.setOnClickListener(this);
		logoutTextView = (TextView) findViewById(R.id.logouttxt);
		logoutTextView.setOnClickListener(this);
		moodView = (TextView) findViewById(R.id.mood);

		messageCountView = (TextView) findViewById(R.id.messagecount);
		messageCountView.setVisibility(View.GONE);

		Button syn = (Button) findViewById(R.id.synchronous);
		syn.setOnClickListener(this);
		Button change = (Button) findViewById(R.id.alterinfo);
		change.setOnClickListener(this);
		Button msg = (Button) findViewById(R.id.msgBtn);
		msg.setOnClickListener(this);
		Button follow = (Button) findViewById(R.id.btnfollow);
		follow.setOnClickListener(this);
		Button fan = (Button) findViewById(R.id.btnfans);
		fan.setOnClickListener(this);
		Button lovefood = (Button) findViewById(R.id.btnlovefood);
		lovefood.setOnClickListener(this);
		Button sharefood = (Button) findViewById(R.id.btnsharefood);
		sharefood.setOnClickListener(this);
		Button restaurant = (Button) findViewById(R.id.btnrestaurant);
		restaurant.setOnClickListener(this);
		// The Handler binds to the looper of the thread calling initViews, so handleMessage runs
		// there.
		handler = new Handler(this);
		new LoadCountTask(this).execute("/message-unreadcount.html"); // 通过异步加载获得通知消息数目
	}

	public final void setDbHelper(DatabaseHelper helper) {
		dbHelper = helper;
	}

	public final void bindUser(PersonInfoHolder uh) {
		// A null holder clears the user references but leaves the shown texts unchanged.
		if (uh == null) {
			this.currentUser = null;
			this.userHolder = null;
		} else {
			this.currentUser = uh.getUser();
			this.userHolder = uh;
			nickNameView.setText(this.currentUser.getNickname());
			moodView.setText(this.currentUser.getMood());
		}
	}

	public final void setListener(PersonInfoCallback listener) {
		this.listener = listener;
	}

	@Override
	public final void a(Object arg0) {
		// Unregisters first, so each completed authorization releases the receiver registered by
		// startQqAuth.
		context.unregisterReceiver(authReceiver);
		openId = ((com.tencent.tauth.a.a) arg0).a();
		// The query carries accessToken, the app key and the openid taken from the argument; the
		// "data" object of the JSON reply is then parsed.
		Bundle params = new Bundle();
		params.putString("access_token", accessToken);
		params.putString("oauth_consumer_key", "YOUR_QQ_APP_ID");
		params.putString("openid", openId);
		String url = "https://graph.qq.com/user/get_info?";
		String response = null;
		try {
			response = com.tencent.tauth.b.d.a(url, "GET", params);
			JSONObject json = new JSONObject(response);
			QQData data = new QQData();
			data.parseFromJson(json.getJSONObject("data"));
			nickName = data.getNick();
			avatarUrl = data.getHead();
			qqScreenName = data.getName();
			// A non-empty name starts the bind task; otherwise message 0 reaches handleMessage,
			// which shows the noopenqqweibo toast on the handler's thread.
			if (qqScreenName != null && !qqScreenName.equals("")) {
				new BindOauthTask(this).execute(new String[0]);
			} else {
				Message message = new Message();
				message.what = 0;
				if (handler != null)
					handler.sendMessage(message);
			}
		} catch (IOException e) {
			// Network and JSON errors are only logged, so the user sees no message.
			Logger.error(e.getMessage(), e);
		} catch (JSONException e) {
			Logger.error(e.getMessage(), e);
		}
	}

	@Override
	public final boolean matchesPicture(String pic, int quality) {
		// Matches only when a user is bound, the quality equals the session's current quality and
		// the picture string equals the user's picture.
		if (currentUser != null && quality == sessionManager.getQuality()
				&& pic.equals(currentUser.getPicture())) {
			return true;
		}
		return false;
	}

	@Override
	public final int getPosition() {
		return position;
	}

	@Override
	public final void loadImage() {
		// The flag is set first, so a missing holder still counts as loaded and leaves the avatar
		// as it was.
		avatarLoaded = true;
		if (userHolder != null) {
			userHolder.loadBitmap();
			Bitmap bm = userHolder.getBitmap();
			// A null bitmap, as with a blank picture, falls back to the default boy drawable.
			if (bm != null) {
				avatarView.setImageBitmap(bm);
			} else {
				avatarView.setImageResource(R.drawable.boy);
			}
		}
	}

	@Override
	public final boolean isImageLoaded() {
		return avatarLoaded;
	}

	public final void resetPosition() {
		this.position = 0;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			Toast.makeText(getContext(), R.string.noopenqqweibo,
					Toast.LENGTH_LONG).show();
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both logout controls open the same confirmation dialog; the work happens in its button
		// listeners.
		case R.id.logout:
		case R.id.logouttxt:// 用户退出
			AlertDialog.Builder log = new AlertDialog.Builder(getContext());
			log.setTitle(getContext().getString(R.string.logoutmsg));
			log.setPositiveButton(getContext().getString(R.string.ok),
					new PersonInfoLogoutListener(this));

			log.setNegativeButton(getContext().getString(R.string.cancel),
					new PersonInfoLogoutCancelListener(this));
			log.create();
			log.show();
			break;
		case R.id.btnlovefood: // 最爱的食物
			Intent loveIntent = new Intent(getContext(), FoodListUI.class);
			Bundle loveExtras = new Bundle();
			loveExtras.putString("target_username", sessionManager.getUsername());
			// The two food lists differ only in the do extra, 1 here and 2 for shared foods, and
			// both target the session's username.
			loveExtras.putInt("do", 1);
			loveIntent.putExtras(loveExtras);
			getContext().startActivity(loveIntent);
			break;
		case R.id.btnsharefood: // 分享的食物
			Intent shareIntent = new Intent(getContext(), FoodListUI.class);
			Bundle shareExtras = new Bundle();
			shareExtras.putString("target_username", sessionManager.getUsername());
			shareExtras.putInt("do", 2);
			shareIntent.putExtras(shareExtras);
			getContext().startActivity(shareIntent);
			break;
		case R.id.btnrestaurant: // 最爱的饭店
			getContext().startActivity(LoveRestUI.createIntent(getContext(), sessionManager.getUsername()));
			break;
		case R.id.btnfollow: // 关注的人
			openFriendList(0);
			break;
		case R.id.btnfans: // 粉丝
			openFriendList(1);
			break;
		case R.id.msgBtn: // 消息通知
			Intent msgIntent = new Intent(getContext(), MessageUI.class);
			getContext().startActivity(msgIntent);
			// The unread count is hidden once the message screen is opened.
			messageCountView.setVisibility(View.GONE);
			break;
		case R.id.alterinfo: // 改变信息
			if (listener != null) {
				listener.editInfo();
			}
			break;
		case R.id.synchronous:
			// The light-theme wrapper styles both the list adapter and the dialog.
			Context theme = new ContextThemeWrapper(context,
					android.R.style.Theme_Light);
			// Slot 0 holds the first account's bind or unbind label and slot 1 the QQ one, each
			// chosen from the stored credentials; the same array goes to the choice listener.
			String[] item = new String[2];
			if (isSinaBound()) {
				item[0] = getContext().getString(R.string.unbindsinaweibo);
			} else {
				item[0] = getContext().getString(R.string.bindsinaweibo);
			}
			if (isQqBound()) {
				item[1] = getContext().getString(R.string.unbindQQweibo);
			} else {
				item[1] = getContext().getString(R.string.bindQQweibo);
			}
			ArrayAdapter<String> itemList = new ArrayAdapter<String>(theme,
					android.R.layout.simple_list_item_1, item);

			AlertDialog.Builder sy = new AlertDialog.Builder(theme);
			sy.setTitle(R.string.bindweibo);
			sy.setSingleChoiceItems(itemList, -1,
					new PersonInfoBindListener(this, item));
			sy.setNegativeButton(R.string.go_back,
					new PersonInfoBindGoBackListener(this));
			AlertDialog ad = sy.create();
			ad.show();
			break;
		}
	}
}
