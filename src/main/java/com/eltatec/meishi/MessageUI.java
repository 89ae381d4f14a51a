/*
 * Shows the user's messages as a paged list. onCreate wires the scroll view, list, status bar and
 * MessageAdapter, then starts a LoadMessagesTask on "/message-inquire.html". Static helpers take
 * the activity as an argument and update its adapter, unread count and status bar from task
 * results. The adapter reports reply and delete choices through onOperationSelected, and reply
 * sending reports back through onResult. pictureLoader collects sender pictures and is attached in
 * onResume and detached in onPause.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.eltatec.meishi.util.AboutDialog;
import com.eltatec.meishi.data.Message;
import com.eltatec.meishi.message.MessageAdapter;
import com.eltatec.meishi.message.OnOperationListener;
import com.eltatec.meishi.message.OnResultListener;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.SimpleScrollView;
import com.eltatec.meishi.view.StatusBarView;
import com.eltatec.meishi.view.VerticalListView;

import java.util.List;

public class MessageUI extends Activity implements View.OnClickListener, OnOperationListener, OnResultListener, RefreshListener {

	VerticalListView messageList;
	int totalCount;
	MessageAdapter adapter;
	MessageEventListener pictureLoader = null;
	StatusBarView statusBar;
	/**
	 * The message whose delete request is in flight; onDeleteResult removes this one, so a second
	 * delete started before the first result overwrites it.
	 */
	Message currentMessage;

	private SimpleScrollView scrollView;
	private MessageLoadMoreListener itemListener = new MessageLoadMoreListener(this);

	/**
	 * Paging state that reloadMessages resets to 0 and false before loading the first page again.
	 */
	int pageOffset = 0;
	String messageType = "3";

	boolean loadFailed = false;

	/**
	 * Counts unread messages across every appended page; reloadMessages does not reset it.
	 */
	int unreadCount = 0;

	/**
	 * Ignores null or empty pages. Otherwise it adds the page to the adapter, counts unread
	 * entries, queues each sender picture and re-attaches the loader so the new pictures get
	 * loaded.
	 */
	static void appendMessages(MessageUI ui, List list) {
		if (list != null && !list.isEmpty()) {
			ui.adapter.addMessages(list);
			ui.adapter.notifyDataSetChanged();
			for (Message message : (List<Message>) list) {
				if (message.getUnread()) {
					ui.unreadCount++;
				}
				ui.pictureLoader.addText(message.getSenderPicture());
			}
			ui.attachPictureLoader();
		}
	}

	static void loadMoreMessages(MessageUI ui) {
		new LoadMessagesTask(ui).execute(new String[] {"/message-inquire.html"});
	}

	/**
	 * Result 1 removes currentMessage from the adapter's list and total and shows success; an emptied list
	 * is replaced by null. Codes 2, 3, 1002 and 1101 show matching errors, and any other code is
	 * ignored.
	 */
	static void onDeleteResult(MessageUI ui, int result) {
		switch (result) {
		case 1:
			List list = ui.adapter.getMessages();
			list.remove(ui.currentMessage);
			ui.adapter.setTotalCount(--ui.totalCount);
			if (list.isEmpty()) {
				ui.adapter.setMessages(null);
			} else {
				ui.adapter.setMessages(list);
			}
			ui.adapter.notifyDataSetChanged();
			ui.statusBar.showSuccess(R.string.deletesuccess);
			break;
		case 2:
			ui.statusBar.showError(R.string.deletefailture);
			break;
		case 3:
			ui.statusBar.showError(R.string.isnotyourmessage);
			break;
		case 1002:
			ui.statusBar.showError(R.string.accesskeywrong);
			break;
		case 1101:
			ui.statusBar.showError(R.string.nothemessage);
			break;
		default:
			break;
		}
	}

	/**
	 * Offers to give up, which finishes this screen, or to retry, which reloads from the first
	 * page.
	 */
	static void showNetworkError(MessageUI ui) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ui);
		builder.setTitle(ui.getString(R.string.warning));
		builder.setMessage(ui.getString(R.string.netunused));
		builder.setPositiveButton(ui.getString(R.string.giveup), new MessageGiveUpListener(ui));
		builder.setNegativeButton(ui.getString(R.string.tryagain), new MessageTryAgainListener(ui));
		builder.create();
		builder.show();
	}

	static void markLoadFailed(MessageUI ui) {
		ui.loadFailed = true;
	}

	/**
	 * Maps send progress codes to the status bar: 0 sending, 1 sent, 2 failed, 3 no receiver, 4
	 * wrong access key; other codes show nothing.
	 */
	@Override
	public final void onResult(int result) {
		switch (result) {
		case 0:
			statusBar.showMessage(R.string.sendingmessage);

			break;
		case 1:

			statusBar.showSuccess(R.string.sendmessagesuccess);
			break;
		case 3:

			statusBar.showError(R.string.noreceiver);
			break;
		case 2:
			statusBar.showError(R.string.sendmessagefailture);
			break;
		case 4:
			statusBar.showError(R.string.accesskeywrong);
			break;
		}

	}

	/**
	 * Operation 0 opens a reply dialog unless the message is the user's own, and operation 1
	 * deletes the message by its id. Other codes are ignored.
	 */
	@Override
	public final void onOperationSelected(int operation, Message message) {

		switch (operation) {

		// 回复信息
		case 0:
			String sender = message.getSender();
			CacheConfig config = CacheConfig.getInstance();
			// A suffix match, so any sender whose name ends with the current username is refused
			// as a reply to oneself.
			if (sender.endsWith(config.getUsername())) {
				Toast.makeText(this, this.getString(R.string.replyself), Toast.LENGTH_LONG)
						.show();
			} else {
				// 对话框的处理
				LayoutInflater inflater = LayoutInflater.from(this);
				final View textEntryView = inflater.inflate(R.layout.msgdialog, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(textEntryView);
				builder.setPositiveButton(this.getString(R.string.send),
						new MessageSendReplyListener(this, textEntryView, sender));
				builder.setNegativeButton(this.getString(R.string.cancel),
						new MessageCancelReplyListener(this));
				builder.create();
				builder.show();
			}
			break;

		// 删除信息
		case 1:
			currentMessage = message;
			new DeleteMessageTask(MessageUI.this).execute(new String[] {message.getId()});
			break;

		default:
			break;
		}
	}

	@Override
	public final void onRefresh() {
		reloadMessages();
	}

	@Override
	public void onClick(View v) {
		this.finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		pictureLoader = new MessageEventListener(this);

		this.setContentView(R.layout.message);

		scrollView = (SimpleScrollView) findViewById(R.id.simpleScrollView);
		scrollView.init();

		messageList = (VerticalListView) findViewById(R.id.messagelist);
		messageList.setScrollView(scrollView);
		statusBar = (StatusBarView) findViewById(R.id.statusBar);
		statusBar.setRefreshListener(this);

		Button backButton = (Button) this.findViewById(R.id.back);
		backButton.setOnClickListener(this);
		adapter = new MessageAdapter(this);
		adapter.setLoadMoreCallback(itemListener);
		adapter.setOperationListener(this);
		messageList.setAdapter(adapter);

		new LoadMessagesTask(this).execute(new String[] {"/message-inquire.html"});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.meishi_message_menu, menu);
		return true;
	}

	/**
	 * The adapter is released in both onStop and onDestroy, so release runs twice when the screen
	 * is closed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.clearAllImages();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {
		case R.id.flush:
			reloadMessages();
			break;
		case R.id.delete:
			new ClearMessagesTask(MessageUI.this).execute(new String[] {});
			break;
		case R.id.back:
			finish();
			break;
		case R.id.about:
			AboutDialog.show(this, this, false);
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		if (pictureLoader != null)
			pictureLoader.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		attachPictureLoader();

		adapter.notifyDataSetChanged();

	}

	/**
	 * When opened from the badge with new_message=true, it removes the new-message notification,
	 * whose id is R.string.new_message_notification.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		Intent intent = this.getIntent();
		if (intent != null) {
			boolean newMessage = intent.getBooleanExtra("new_message", false);
			if (newMessage) {
				// 删除状态栏上的消息
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(R.string.new_message_notification);
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		adapter.clearAllImages();
	}

	/**
	 * Resets the paging state and empties the list before requesting the first page again, so old
	 * and new pages are never mixed.
	 */
	final void reloadMessages() {
		loadFailed = false;
		pageOffset = 0;
		adapter.setMessages(null);
		adapter.notifyDataSetInvalidated();

		new LoadMessagesTask(MessageUI.this).execute(new String[] {"/message-inquire.html"});
	}

	final void attachPictureLoader() {
		pictureLoader.load(this);
	}
}
