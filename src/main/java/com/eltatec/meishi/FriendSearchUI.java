/*
 * Searches users by a typed nickname and shows the results in a paged list. Each row's buttons
 * send a message, follow, unfollow, or open the user's profile. reload and onLoadMore start a
 * FriendSearchTask, and buildSearchParams advances the page counter on every request. Follow,
 * unfollow and send-message tasks report back through integer state codes, which this activity
 * shows on its status bar. Dialogs are built on getParent(), so the activity is expected to run
 * inside a parent activity.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.FriendShip;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.friend.CancelFollowListener;
import com.eltatec.meishi.friend.CancelFollowTask;
import com.eltatec.meishi.friend.FollowListener;
import com.eltatec.meishi.friend.FollowTask;
import com.eltatec.meishi.friend.FriendAdapter;
import com.eltatec.meishi.friend.FriendClickListener;
import com.eltatec.meishi.util.AboutDialog;
import com.eltatec.meishi.message.OnResultListener;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.LoadMoreListener;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.SimpleScrollView;
import com.eltatec.meishi.view.StatusBarView;
import com.eltatec.meishi.view.VerticalListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendSearchUI extends Activity implements
View.OnClickListener, FollowListener, CancelFollowListener,
FriendClickListener, OnResultListener, LoadMoreListener, RefreshListener {
	VerticalListView listView;
	private SimpleScrollView scrollView;
	EditText keywordInput;
	StatusBarView statusBar;
	FriendAdapter friendAdapter;
	FriendSearchChangeListener friendLoader = null;
	/**
	 * Last page number requested; buildSearchParams increments it before each request, and reload
	 * sets it back to 0.
	 */
	int page = 0;
	int resultCode = -1;
	boolean netError = false;

	/**
	 * Asks the server for the friendship between the logged-in user and targetUsername, sending
	 * the app version too. The result is the "friendship_list" parsed as FriendShip objects; a
	 * missing response or list gives null.
	 */
	List loadFriendship(String targetUsername) {
		ApiClient client = ((ClientApp) getApplication()).getService();
		Map map = new HashMap();
		map.put("rid", "20");
		map.put("source_username", CacheConfig.getInstance().getUsername());
		map.put("target_username", targetUsername);
		map.put("version", CacheConfig.getInstance().getAppVersion());
		ApiResponse response = client.postInquiry("/user-friendship.html", map);
		if (response != null) {
			List list = response.parseList("friendship_list", new FriendShip());
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/**
	 * A null or empty page changes nothing. Otherwise every element must be a User: pictures are
	 * queued, rows added and redrawn, then the loader is rebound to fetch them.
	 */
	void appendUsers(List users) {
		if (users != null && !users.isEmpty()) {
			for (User user : (List<User>) users) {
				friendLoader.addTextWithCount(user.getPicture(), 1);
			}
			friendAdapter.addUsers(users);
			friendAdapter.notifyDataSetChanged();
			bindLoader();
		}
	}

	/**
	 * Each call advances the page, so the first request after reload asks for page 1 and the next
	 * for page 2. The keyword is read from the input box at call time, so a change to the text
	 * after the first page alters later pages.
	 */
	Map buildSearchParams() {
		Map map = CacheConfig.getInstance().getParams();
		map.put("rid", "27");
		map.put("keyword", keywordInput.getText().toString());
		map.put("page", ++page);
		return map;
	}

	final void bindLoader() {
		friendLoader.load(this);
	}

	void markNetError() {
		netError = true;
	}

	/**
	 * Rows and paging are reset before the task starts, so its first request asks for page 1.
	 */
	final void reload() {
		friendAdapter.reset();
		page = 0;
		netError = false;
		friendAdapter.notifyDataSetInvalidated();
		new FriendSearchTask(this).execute(new String[0]);

	}

	/**
	 * Both the "give up" and "try again" buttons dismiss the dialog, and "try again" also restarts
	 * the search from page 1.
	 */
	void showNetworkErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(getString(R.string.warning));
		builder.setMessage(getString(R.string.netunused));
		builder.setPositiveButton(getString(R.string.giveup), new FriendSearchGiveUpListener(this));
		builder.setNegativeButton(getString(R.string.tryagain), new FriendSearchTryAgainListener(this));
		builder.create();
		builder.show();
	}

	@Override
	public final void onResult(int state) {
		switch (state) {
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
			statusBar.showWarning(R.string.noreceiver);
			break;
		case 4:
			statusBar.showWarning(R.string.accesskeywrong);
			break;
		}
	}

	@Override
	public final void onItemClick(View button, final User user) {
		final int id = button.getId();
		switch (id) {
		case R.id.sendmsg: {
			LayoutInflater inflater = LayoutInflater.from(FriendSearchUI.this);
			final View dialogView = inflater.inflate(R.layout.msgdialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent())
					.setView(dialogView);
			builder.setPositiveButton(getString(R.string.send),
					new FriendSearchSendMessageListener(this, dialogView, user));
			builder.setNegativeButton(getString(R.string.cancel),
					new FriendSearchCancelMessageListener(this));
			builder.create();
			builder.show();
		}
			break;
		case R.id.addfollow:
		{
			final CacheConfig config = CacheConfig.getInstance();
			// Following and unfollowing need a login; otherwise the login screen is launched with
			// request code 0, and no result handler is overridden here.
			if (config.isLoggedIn())
			{
				FollowTask task = new FollowTask(this, user);
				task.setListener(this);
				task.execute("/user-addfollow.html");
			}
			else
			{
				Intent intent = LoginUI.createIntent(this, 13);
				startActivityForResult(intent, 0);
			}
		}
			break;
		case R.id.cancelfollow:
		{
			final CacheConfig config = CacheConfig.getInstance();
			if (config.isLoggedIn())
			{
				CancelFollowTask task = new CancelFollowTask(this, user);
				task.setListener(this);
				task.execute("/user-cancelfollow.html");
			}
			else
			{
				Intent intent = LoginUI.createIntent(this, 12);
				startActivityForResult(intent, 0);
			}
		}
			break;
		default:
			// Any other view in the row opens that user's profile.
			startActivity(UserInfoUI.intentForUser(this, user));
			break;
		}

	}

	@Override
	public final void onLoadMore() {
		// The adapter decides whether more pages exist. Unlike reload, this may start a second
		// task while one is still running.
		if (friendAdapter.hasMore())
			new FriendSearchTask(this).execute(new String[0]);
	}

	@Override
	public final void onRefresh() {
		reload();
	}

	@Override
	public final void onFollowResult(int state) {
		switch (state) {
		case 0:
			statusBar.showProgress(R.string.followingfriend);
			break;
		case 1:
			statusBar.showMessage(R.string.followsuccess);
			break;
		case 2:
			statusBar.showWarning(R.string.followfailture);
			break;
		case 3:
			statusBar.showMessage(R.string.followed);
			break;
		}
	}

	@Override
	public final void onCancelResult(int state) {
		switch (state) {
		case 0:
			statusBar.showProgress(R.string.cancelingfollowfriend);
			break;
		case 1:
			statusBar.showMessage(R.string.cancelfollowsuccess);
			break;
		case 2:
			statusBar.showWarning(R.string.cancelfollowfailture);
			break;
		case 3:
			statusBar.showMessage(R.string.nofollowed);
			break;
		}
	}
	
	@Override
	public final void onUserUpdated() {
		// Redraws the rows after a task changes a user's data, such as follow state.
		friendAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// An empty keyword shows a toast and nothing is searched; any other text restarts the
		// search from page 1.
		switch (v.getId()) {
		case R.id.search:
			if (keywordInput.getText().toString().equals("")
					|| keywordInput.getText().toString() == null) {
				Toast.makeText(this,
						getString(R.string.nonickname), Toast.LENGTH_LONG)
						.show();
				return;
			}
			reload();
			break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.searchfriend);
		// The picture loader is created before any search, since appendUsers and onResume use it.
		friendLoader = new FriendSearchChangeListener(this);
		keywordInput = (EditText) findViewById(R.id.nickname);
		Button searchButton = (Button) findViewById(R.id.search);
		searchButton.setOnClickListener(this);
		
		scrollView  = (SimpleScrollView)findViewById(R.id.simpleScrollView);
		scrollView.init();
		listView = (VerticalListView) findViewById(R.id.friendlist);
		listView.setScrollView(scrollView);
		statusBar = (StatusBarView) findViewById(R.id.statusBar);
		statusBar.setRefreshListener(this);
		// The adapter reports row clicks and end-of-list events back to this activity.
		friendAdapter = new FriendAdapter(this);
		friendAdapter.setClickListener(this);
		friendAdapter.setMoreListener(this);
		listView.setAdapter(friendAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.meishi_search_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Image cleanup also runs in onStop, so a stopped-then-destroyed activity clears images
		// twice.
		friendAdapter.clearAllImages();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.about: {
			AboutDialog.show(this, this, true);
			break;
		}
		case R.id.appUpdate: {
			MeiShiUI.sendStartUpdate(this);
			break;
		}
		case R.id.quit: {
			finish();
			break;
		}
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Unbinding before pausing stops picture delivery while the screen is in the background.
		if (friendLoader != null)
			friendLoader.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding and redrawing restores pictures cleared in onStop.
		bindLoader();
		friendAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();
		friendAdapter.clearAllImages();
	}
}
