/*
 * Shows a paged list of users fetched from the URN passed in the extras, with per-row actions for
 * messaging, following and unfollowing. onCreate wires the adapter, scroll view and status bar,
 * then starts a FriendLoadTask. The static helpers build page parameters, append users and queue
 * their pictures, and report network errors. The follow, cancel-follow and send-message tasks
 * report numeric result codes, which the listener methods turn into status bar text. pageIndex is
 * shared state: reloadFriends zeroes it and buildPageParams advances it on every request.
 */
package com.eltatec.meishi;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.eltatec.meishi.data.FriendShip;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.util.AboutDialog;
import com.eltatec.meishi.friend.CancelFollowListener;
import com.eltatec.meishi.friend.CancelFollowTask;
import com.eltatec.meishi.friend.FollowListener;
import com.eltatec.meishi.friend.FollowTask;
import com.eltatec.meishi.friend.FriendAdapter;
import com.eltatec.meishi.friend.FriendClickListener;
import com.eltatec.meishi.message.OnResultListener;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.SimpleScrollView;
import com.eltatec.meishi.view.StatusBarView;
import com.eltatec.meishi.view.VerticalListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 朋友列表
 */
public class FriendUI extends ActivityGroup implements FollowListener,
		CancelFollowListener, FriendClickListener, OnResultListener,
		RefreshListener {
	/**数据列表**/
	FriendAdapter friendAdapter;
	VerticalListView friendListView;
	/**当前已加载的页数**/
	int pageIndex;

	/**状态栏**/
	StatusBarView statusBar;

	/**图片加载器**/
	FriendChangeListener pictureLoader = null;

	/**
	 * Given to the adapter as its more listener.
	 */
	private FriendLoadMoreListener itemListener = new FriendLoadMoreListener(this);

	private SimpleScrollView scrollView;

	String urn;

	String rid;

	String targetUsername;

	int totalCount;
	
	boolean netError;

	public FriendUI() {
		pageIndex = 0;
		netError = false;
	}

	/** 用逗号连接用户名，列表为空时返回null **/
	static String joinUsernames(List<User> users) {
		// Example: users a, b and c give "a,b,c". A comma is appended only when another user
		// follows, so there is no trailing comma.
		if (users != null && !users.isEmpty()) {
			StringBuffer buffer = new StringBuffer();
			Iterator<User> iterator = users.iterator();
			while (iterator.hasNext()) {
				buffer.append(iterator.next().getUsername());
				if (iterator.hasNext()) {
					buffer.append(",");
				}
			}
			return buffer.toString();
		}
		return null;
	}

	/** 查询当前用户与给定用户之间的关系 **/
	static List loadFriendShips(FriendUI ui, String usernames) {
		// Null or blank input returns null without making a network request.
		if (usernames == null || usernames.trim().length() == 0) {
			return null;
		}
		ApiClient client = ((ClientApp) ui.getApplication()).getService();
		Map params = new HashMap();
		// rid 20 asks for the friendships between the logged-in user and every name in the
		// comma-separated target list.
		params.put("rid", "20");
		params.put("source_username", CacheConfig.getInstance().getUsername());
		params.put("target_username", usernames);
		params.put("version", CacheConfig.getInstance().getAppVersion());
		ApiResponse response = client.postInquiry("/user-friendship.html", params);
		// Null comes back both when there is no response and when the response has no
		// friendship_list, so callers cannot tell the two apart.
		if (response != null) {
			List list = response.parseList("friendship_list", new FriendShip());
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	final void reloadFriends() {
		// Restarts at page 0 and empties the adapter before loading, so the next buildPageParams
		// asks for page 1 again.
		pageIndex = 0;
		netError = false;
		friendAdapter.reset();
		friendAdapter.notifyDataSetInvalidated();
		new FriendLoadTask(this).execute(new String[] { urn });
	}

	static void addFriends(FriendUI ui, List<User> users) {
		// A null or empty page changes nothing and starts no picture load.
		if (users == null || users.isEmpty()) {
			return;
		}
		// Pictures are queued before the rows are added, and loading starts only after the adapter
		// has been notified.
		for (User user : users) {
			ui.pictureLoader.addTextWithCount(user.getPicture(), 1);
		}
		ui.friendAdapter.addUsers(users);
		ui.friendAdapter.notifyDataSetChanged();
		ui.loadPictures();
	}

	/** 下一页的请求参数 **/
	static Map buildPageParams(FriendUI ui) {
		Map params = CacheConfig.getInstance().getParams();
		params.put("rid", ui.rid);
		params.put("target_username", ui.targetUsername);
		// Pre-increment: with pageIndex 0 the request carries page 1 and pageIndex becomes 1. Each
		// call therefore advances one page, whatever the request's outcome.
		params.put("page", ++ui.pageIndex);
		return params;
	}

	 final void loadPictures() {
		pictureLoader.load(this);
	}

	static void markNetError(FriendUI ui) {
		ui.netError = true;
	}

	static void showNetErrorDialog(FriendUI ui) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ui.getParent());
		builder.setTitle(ui.getString(R.string.warning));
		builder.setMessage(ui.getString(R.string.netunused));
		// Give up closes this screen, and try again reloads the list from the first page.
		builder.setPositiveButton(ui.getString(R.string.giveup), new FriendGiveUpListener(ui));
		builder.setNegativeButton(ui.getString(R.string.tryagain), new FriendTryAgainListener(ui));
		builder.create();
		builder.show();
	}

	static void showNoFriendToast(FriendUI ui) {
		Toast.makeText(ui, ui.getString(R.string.noyourfriend),
				Toast.LENGTH_LONG).show();
	}

	static void loadFriends(FriendUI ui) {
		new FriendLoadTask(ui).execute(new String[] { ui.urn });
	}

	@Override
	public final void onResult(int resultType) {
		switch (resultType) {
		// Codes from SendMessageTask: 0 sending, 1 sent, 2 failed, 3 no receiver, 4 wrong access
		// key. Any other code is ignored.
		case 0:
			statusBar.showProgress(R.string.sendingmessage);
			break;
		case 1:
			statusBar.showMessage(R.string.sendmessagesuccess);
			break;
		case 2:
			statusBar.showError(R.string.sendmessagefailture);
			break;
		case 3:
			statusBar.showError(R.string.noreceiver);
			break;
		case 4:
			statusBar.showError(R.string.accesskeywrong);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onItemClick(View view, User user) {
		switch (view.getId()) {
		case R.id.sendmsg:
			// The dialog view is final so that the send listener can read the typed text from it
			// when clicked.
			final View dialogView = LayoutInflater.from(this).inflate(
					R.layout.msgdialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent())
					.setView(dialogView);
			builder.setPositiveButton(getString(R.string.send),
					new FriendSendMessageListener(this, dialogView, user));

			builder.setNegativeButton(getString(R.string.cancel),
					new FriendCancelMessageListener(this));
			builder.create();
			builder.show();
			break;
		case R.id.addfollow:
			// Following needs a logged-in user. Otherwise the login screen opens with 12 and
			// request code 0, and the follow is not retried here.
			if (CacheConfig.getInstance().isLoggedIn()) {
				FollowTask followTask = new FollowTask(this, user);
				followTask.setListener(this);
				followTask.execute(new String[] { "/user-addfollow.html" });
			} else {
				Intent loginIntent = LoginUI.createIntent(this, 12);
				startActivityForResult(loginIntent, 0);
			}

			break;
		case R.id.cancelfollow:
			if (CacheConfig.getInstance().isLoggedIn()) {
				CancelFollowTask cancelFollowTask = new CancelFollowTask(this,
						user);
				cancelFollowTask.setListener(this);// 添加cancelfollow通知
				cancelFollowTask.execute(new String[] { "/user-cancelfollow.html" });
			} else {
				Intent loginIntent = LoginUI.createIntent(this, 12);
				startActivityForResult(loginIntent, 0);
			}
			break;
		default:
			// Any other clicked view opens the user's detail page and closes this list.
			startActivity(UserInfoUI.intentForUser(this, user));
			this.finish();
		}
	}

	@Override
	public final void onRefresh() {
		reloadFriends();
	}

	@Override
	public final void onFollowResult(int result) {
		// Codes mean 0 in progress, 1 followed, 2 failed, 3 already following.
		switch (result) {
		case 0:
			statusBar.showProgress(R.string.followingfriend);
			break;
		case 1:
			statusBar.showMessage(R.string.followsuccess);
			break;
		case 2:
			statusBar.showError(R.string.followfailture);
			break;
		case 3:// 已关注过
			statusBar.showMessage(R.string.followed);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onCancelResult(int result) {
		// The same scheme applies to unfollowing, where 3 means the user was not being followed.
		switch (result) {
		case 0:
			statusBar.showProgress(R.string.cancelingfollowfriend);
			break;
		case 1:
			statusBar.showMessage(R.string.cancelfollowsuccess);
			break;
		case 2:
			statusBar.showError(R.string.cancelfollowfailture);
			break;
		case 3:
			statusBar.showMessage(R.string.nofollowed);
			break;
		}
	}

	@Override
	public final void onUserUpdated() {
		// Redraws the rows after a user object changes, without reloading anything.
		friendAdapter.notifyDataSetChanged();
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Created first because addFriends, loadPictures and onPause all use it.
		pictureLoader = new FriendChangeListener(this);
		setContentView(R.layout.friendlist);
		Bundle extras = getIntent().getExtras();
		// URN, rid and targetUsername come from the per-tab bundle built by FriendTabUI and are
		// reused for every page.
		urn = extras.getString("URN");
		rid = extras.getString("rid");
		targetUsername = extras.getString("targetUsername");
		scrollView = (SimpleScrollView) findViewById(R.id.simpleScrollView);
		scrollView.init();
		friendListView = (VerticalListView) findViewById(R.id.friendlist);
		// The list view receives the scroll view only after init has run on it.
		friendListView.setScrollView(scrollView);
		friendAdapter = new FriendAdapter(this);
		friendAdapter.setClickListener(this);
		friendAdapter.setMoreListener(itemListener);
		friendListView.setAdapter(friendAdapter);
		statusBar = (StatusBarView) findViewById(R.id.statusBar);
		statusBar.setRefreshListener(this);
		// The first page loads on create, and onResume then starts picture loading for rows
		// already present.
		new FriendLoadTask(this).execute(new String[] { urn });
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.meishi_menu, menu);
		// Assumes meishi_menu has at least four items, and retitles the fourth one to back.
		MenuItem back = menu.getItem(3);
		back.setTitle(R.string.back);
		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
		friendAdapter.clearAllImages();
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.flush:
			reloadFriends();
			break;
		case R.id.about:
			AboutDialog.show(this, this, true);
			break;
		case R.id.quit:
			finish();
			break;
		}
		return true;
	}

	protected void onPause() {
		// Picture downloads stop while the screen is paused, and onResume starts them again.
		if (pictureLoader != null) {
			pictureLoader.stop();
		}
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		loadPictures();
		friendAdapter.notifyDataSetChanged();
	}

	protected void onStop() {
		super.onStop();
		// The image cache is cleared on stop and again on destroy.
		friendAdapter.clearAllImages();
	}

}
