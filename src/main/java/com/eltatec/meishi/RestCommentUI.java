/*
 * Shows a paged list of comments for one restaurant passed in the intent under "restaurant".
 * onCreate puts a CommentAdapter into a VerticalListView inside a SimpleScrollView and starts the
 * first RestCommentLoadTask. showComments appends each loaded page, and markListEnded records that
 * no more pages exist. reloadComments, reached from the status bar refresh, the menu or the error
 * dialog, resets the page index, end flag and adapter before loading again. A
 * RestCommentEventListener is registered while the screen is resumed and after each loaded page,
 * and unregistered on pause.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.restaurant.CommentAdapter;
import com.eltatec.meishi.util.AboutDialog;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.SimpleScrollView;
import com.eltatec.meishi.view.StatusBarView;
import com.eltatec.meishi.view.VerticalListView;

import java.util.List;

public class RestCommentUI extends Activity implements RefreshListener {
	private static String RESTAURANT_KEY;
	CommentAdapter commentAdapter;
	VerticalListView commentList;
	StatusBarView statusBar;
	Restaurant restaurant = null;
	/**
	 * Reset to 0 whenever the list is reloaded from the start.
	 */
	int pageIndex = 0;
	RestCommentEventListener commentObserver = null;
	private RestCommentLoadMoreListener pagingListener = new RestCommentLoadMoreListener(this);
	/**
	 * Set by markListEnded and cleared on reload so paging can continue after a refresh.
	 */
	boolean listEnded = false;
	private RestCommentClickListener itemListener = new RestCommentClickListener(this);
	/**
	 * Zero makes showComments report that the restaurant has no comments.
	 */
	int commentCount = 0;
	private SimpleScrollView scrollView;

	static {
		RESTAURANT_KEY = "restaurant";
	}

	/**
	 * The page, end flag and adapter are cleared and the list invalidated before the new load
	 * starts, so the first page is not appended to old rows.
	 */
	final void reloadComments() {
		pageIndex = 0;
		listEnded = false;
		commentAdapter.reset();
		commentAdapter.notifyDataSetInvalidated();
		loadComments();
	}

	final void showMessage(int resId) {
		Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show();
	}

	/**
	 * Send reads the dialog's msgContent field and posts a reply addressed to the comment's
	 * provider username; cancel only dismisses.
	 */
	static void showReplyDialog(RestCommentUI ui, Comment comment) {
		View view = LayoutInflater.from(ui).inflate(R.layout.msgdialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(ui).setView(view);
		String providerUsername = comment.getProviderUsername();
		builder.setPositiveButton(ui.getString(R.string.send),
				new RestCommentSendListener(ui, view, providerUsername));
		builder.setNegativeButton(ui.getString(R.string.cancel),
				new RestCommentCancelListener(ui));
		builder.create();
		builder.show();
	}

	/**
	 * A non-null list is appended and the observer registered again. A null list shows success
	 * only when commentCount is nonzero. Whenever commentCount is 0 the no-comment toast and
	 * status override the earlier text. Example: null list and count 0 first sets norestcomment,
	 * then replaces it with norest_comment and shows the toast.
	 */
	static void showComments(RestCommentUI ui, List list) {
		if (list != null) {
			ui.statusBar.showMessage(R.string.inquiresuccess);
			ui.commentAdapter.addComments(list);
			ui.commentAdapter.notifyDataSetChanged();
			ui.registerObserver();
		} else if (ui.commentCount != 0)
			ui.statusBar.showMessage(R.string.inquiresuccess);
		else
			ui.statusBar.showMessage(R.string.norestcomment);
		if (ui.commentCount == 0) {
			ui.showMessage(R.string.norest_comment);
			ui.statusBar.showMessage(R.string.norest_comment);
		}
	}

	final void loadComments() {
		new RestCommentLoadTask(this)
				.execute(new String[] { "/restaurant-comments.html" });
	}

	/**
	 * Needs commentObserver, which onCreate creates before onResume first calls this.
	 */
	final void registerObserver() {
		commentObserver.load(this);
	}

	/**
	 * Called by the load task on its background thread when the request fails.
	 */
	final void handleFailure() {
		runOnUiThread(new Runnable() {
			public void run() {
				showNetworkErrorDialog(RestCommentUI.this);
			}
		});
	}

	final void handleDestroyed() {
		commentObserver.stop();
	}

	static void markListEnded(RestCommentUI ui) {
		ui.listEnded = true;
	}

	/**
	 * Give up finishes the activity; try again reloads the comments from the first page.
	 */
	static void showNetworkErrorDialog(RestCommentUI ui) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ui);
		builder.setTitle(ui.getString(R.string.warning));
		builder.setMessage(ui.getString(R.string.netunused));
		builder.setPositiveButton(ui.getString(R.string.giveup),
				new RestCommentGiveUpListener(ui));
		builder.setNegativeButton(ui.getString(R.string.tryagain),
				new RestCommentTryAgainListener(ui));
		builder.create();
		builder.show();
	}

	@Override
	public final void onRefresh() {
		reloadComments();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.restcomment);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(RESTAURANT_KEY))
			restaurant = (Restaurant) extras.get(RESTAURANT_KEY);
		statusBar = (StatusBarView) findViewById(R.id.statusBar);
		statusBar.setRefreshListener(this);
		commentAdapter = new CommentAdapter(this);
		commentAdapter.setLoadMoreListener(pagingListener);
		commentAdapter.setCommentListener(itemListener);
		commentObserver = new RestCommentEventListener(this);
		scrollView = (SimpleScrollView) findViewById(R.id.simpleScrollView);
		 scrollView.init();
		commentList = (VerticalListView) findViewById(R.id.restCommentList);
		commentList.setScrollView(scrollView);
		commentList.setAdapter(commentAdapter);
		loadComments();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.meishi_menu, menu);
		// Retitles the fourth menu item, index 3, with the back text.
		menu.getItem(3).setTitle(R.string.back);
		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
		// The adapter's image cache is cleared here and also in onStop.
		commentAdapter.clearAllImages();
	}

	public boolean onOptionsItemSelected(MenuItem menuitem) {
		switch (menuitem.getItemId()) {
		case R.id.about: 
			AboutDialog.show(this, this, true);
			break;
		case R.id.quit: 
			finish();
			break;
		case R.id.flush:
			reloadComments();
			break;
		}
		return true;
	}

	/**
	 * Paired with registerObserver in onResume, so the handler is registered only while the screen
	 * is in the foreground.
	 */
	protected void onPause() {
		if (commentObserver != null)
			commentObserver.stop();
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		registerObserver();
		commentAdapter.notifyDataSetChanged();
	}

	protected void onStop() {
		super.onStop();
		commentAdapter.clearAllImages();
	}
}
