/*
 * Shows one food item passed in through the launching intent, with its pictures, a restaurant map
 * button, praise, invite and comment actions, and a paged comment list below. onCreate reads the
 * Food from the extras, wires the buttons and the FoodDetailAdapter, and starts
 * LoadFoodUserInfoTask. Comment pages come back through onCommentsLoaded, which feeds the adapter
 * and rebinds through FoodInfoChangeListener. Praise, follow and comment posting first check
 * CacheConfig for a login and otherwise open LoginUI. Package-visible fields such as food, page,
 * commentText, replyUser, pendingAction and dialogShown are shared state that the task and
 * dialog-listener classes read and write.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.food.FoodDetailAdapter;
import com.eltatec.meishi.food.ProviderFollowListener;
import com.eltatec.meishi.food.PraiseCallback;
import com.eltatec.meishi.food.PraiseTask;
import com.eltatec.meishi.friend.FollowListener;
import com.eltatec.meishi.friend.FollowTask;
import com.eltatec.meishi.map.BaiduSdkMap;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.util.AboutDialog;
import com.eltatec.meishi.util.ImageLoader;
import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.SimpleScrollView;
import com.eltatec.meishi.view.StatusBarView;
import com.eltatec.meishi.view.VerticalListView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/**
 * Display user and food's information at top and comment section below<br/>
 * Implemented: send comment, favorite, follow and invite<br/>
 */
public class FoodInfoUI extends Activity implements OnClickListener, ProviderFollowListener, PraiseCallback,
		FollowListener, RefreshListener {
	private TextView foodNameView;
	private Button mapButton, sayButton, praiseButton, inviteButton;
	StatusBarView statusBar;
	VerticalListView listView;
	private SimpleScrollView scrollView;
	FoodDetailAdapter adapter;
	Food food;
	String commentText;
	String replyUser;
	User user;
	int count;
	/**
	 * Shared CacheConfig singleton, used for the login check before praising and commenting.
	 */
	private CacheConfig config = CacheConfig.getInstance();
	FoodInfoChangeListener changeListener = null;
	private FoodInfoListener foodInfoListener = null;
	/**
	 * Handed to the adapter as its load-more listener, so reaching the end of the list can trigger
	 * the next comment page.
	 */
	private ScrollEndListener scrollEndListener = new ScrollEndListener(this);
	/**
	 * Last comment page requested. buildCommentParams increments it before use, so 0 means no page
	 * has been asked for since the last reload.
	 */
	int page = 0;
	/**
	 * Cleared by the retry button of the network error dialog.
	 */
	boolean dialogShown = false;
	/**
	 * Selects what the network error dialog's give-up and retry buttons do. -1 matches no case in
	 * either listener, so both buttons just dismiss.
	 */
	int pendingAction = -1;

	/**
	 * Packs the Food as a Serializable under the key "food", which onCreate reads back. Starting
	 * this activity without that extra fails in onCreate.
	 */
	public static Intent createIntent(Context ctx, Food food) {
		Intent intent = new Intent(ctx, FoodInfoUI.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("food", food);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Shows a dialog for replying to the author of the given comment
	 */
	void showReplyDialog(Comment comment) {
		String providerUsername = comment.getProviderUsername();
		View dialogView = LayoutInflater.from(this).inflate(R.layout.msgdialog, null);
		EditText text = (EditText) dialogView.findViewById(R.id.msgContent);
		// Html.fromHtml turns the <br/> into a line break, so typing starts on the line after the
		// @mention of the comment's author.
		text.setText(Html.fromHtml("@" + providerUsername + "<br/>"));
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(dialogView);
		// Send hands the EditText and the author name to FoodReplySendListener, which posts the reply.
		// Cancel goes to FoodReplyCancelListener, which only dismisses.
		builder.setPositiveButton(getString(R.string.send), new FoodReplySendListener(this, text, providerUsername));
		builder.setNegativeButton(getString(R.string.cancel), new FoodReplyCancelListener(this));
		builder.create();
		builder.show();
	}

	/**
	 * Ignores a null or empty page. Otherwise it appends the comments, requests each commenter's
	 * picture through the change listener, and rebinds so the views pick up the new rows.
	 */
	void onCommentsLoaded(List list) {
		if (list != null && !list.isEmpty()) {
			adapter.addComments(list);
			adapter.notifyDataSetChanged();
			for (Comment comment : (List<Comment>) list) {
				changeListener.addText(comment.getProviderPicture());
			}
			bindInfo();
			return;
		}
	}

	void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Restarts paging from scratch. page goes back to 0, so the next buildCommentParams call asks
	 * for page 1, and the adapter drops its comments and food before the task loads again.
	 */
	final void reloadComments() {
		this.page = 0;
		adapter.resetComments();
		adapter.setFood(null);
		adapter.notifyDataSetInvalidated();
		new LoadFoodCommentsTask(this).execute();
	}

	/**
	 * Asks whether to give up or retry the pending action after a network failure
	 */
	void showNetworkErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.warning));
		builder.setMessage(getString(R.string.netunused));
		// The effect of both buttons is chosen by pendingAction, which FoodInfoGiveUpListener and
		// FoodInfoRetryListener read at the moment the button is pressed.
		builder.setPositiveButton(getString(R.string.giveup), new FoodInfoGiveUpListener(this));
		builder.setNegativeButton(getString(R.string.tryagain), new FoodInfoRetryListener(this));
		builder.create();
		builder.show();
	}

	/**
	 * Hands this activity to the change listener so it can refresh its views. Called after each
	 * comment page arrives and on every resume.
	 */
	final void bindInfo() {
		changeListener.load(this);
	}

	/**
	 * When logged in, runs PraiseTask, which reports back through onPraiseStateChanged and
	 * onPraiseDone. Otherwise it opens LoginUI for a result with request code 0 and does nothing
	 * more here.
	 */
	final void praise() {
		if (config.isLoggedIn()) {
			PraiseTask task = new PraiseTask(this, this.food);
			task.setListener(this);
			task.execute();
		} else {
			Intent intent = LoginUI.createIntent(this, 11);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Request parameters for the next page of comments
	 */
	Map buildCommentParams() {
		// Starts from the shared base parameters and adds the food id, a page size of 10 and the
		// page number.
		Map map = CacheConfig.getInstance().getParams();
		map.put("rid", "36");
		map.put("food_id", food.getId());
		map.put("capacity", "10");
		// The pre-increment both advances and sends the page. With page at 2, this request asks
		// for page 3, and page stays 3 for the next call.
		map.put("page", ++page);
		return map;
	}

	/**
	 * Fetches the next page. The page number comes from buildCommentParams, so repeated calls walk
	 * forward one page each.
	 */
	void loadMoreComments() {
		new LoadFoodCommentsTask(this).execute();
	}

	@Override
	public final void onPraiseDone() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onPraiseStateChanged(int state) {
		// Maps PraiseTask states to status bar messages: 1 in progress, 3 failed, 5 already
		// praised, 4 succeeded. Only 4 also switches the button to the praised drawable and makes
		// it unclickable, as onCreate does for an already praised food. Other values are ignored.
		switch (state) {
		case 1:
			statusBar.showProgress(R.string.addinglove);
			break;

		case 5:
			statusBar.showSuccess(R.string.repeatlove);
			break;
		case 3:
			statusBar.showError(R.string.lovefailture);
			break;
		case 4:
			statusBar.showSuccess(R.string.praisesuccess);
			praiseButton.setBackgroundResource(R.drawable.havedlove);
			praiseButton.setClickable(false);
		default:
			break;
		}
	}

	@Override
	public final void onRefresh() {
		this.reloadComments();
	}

	@Override
	public final void onFollowResult(int result) {
		// Maps FollowTask results to the status bar: 0 in progress, 1 success, 2 failure, 3
		// already followed. Other values show nothing.
		switch (result) {
		case 0:
			statusBar.showProgress(R.string.followingfriend);
			break;
		case 2:
			statusBar.showError(R.string.followfailture);
			break;
		case 1:
			statusBar.showSuccess(R.string.followsuccess);
			break;
		case 3:
			statusBar.showSuccess(R.string.followed);
			break;
		}
	}

	@Override
	public final void followProvider() {
		// Reached from the adapter through ProviderFollowListener. When logged in, it starts a
		// FollowTask for the user field against "/user-addfollow.html" and reports through
		// onFollowResult. Otherwise it opens LoginUI.
		if (CacheConfig.getInstance().isLoggedIn()) {
			FollowTask task = new FollowTask(this, user);
			task.setListener(this);
			task.execute("/user-addfollow.html");
		} else {
			Intent intent = LoginUI.createIntent(this, 11);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public final void onUserUpdated() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMap:
			// Passes the restaurant name, its getRestBd value and its latitude and longitude to
			// BaiduSdkMap.
			startActivity(BaiduSdkMap.createIntent(this, food.getRestName(), food.getRestBd(), food.getRestLat(),
					food.getRestLng()));
			break;

		case R.id.btnSay:
			if (config.isLoggedIn()) {
				LayoutInflater factory = LayoutInflater.from(this);
				final View textEntryView = factory.inflate(R.layout.commentdialog, null);
				final AlertDialog.Builder commentBuilder = new AlertDialog.Builder(this).setView(textEntryView);
				commentBuilder.setTitle(getString(R.string.editcommenttitle));
				commentBuilder.setPositiveButton(getString(R.string.commentdialogok), new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int i) {
						EditText textConEditText = (EditText) textEntryView.findViewById(R.id.commentcon);
						// The text is kept in commentText before PostFoodCommentTask runs, so a
						// retry from the network error dialog can post it again.
						commentText = textConEditText.getText().toString();
						new PostFoodCommentTask(FoodInfoUI.this).execute();
					}
				});
				commentBuilder.setNegativeButton(getString(R.string.commentdialogcancel), new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				});
				commentBuilder.create();
				commentBuilder.show();
			} else {
				Intent intent = LoginUI.createIntent(this, 11);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.btnFollow:
			// The btnFollow button praises the food. Following a user goes through clearImages
			// instead.
			praise();
			break;
		case R.id.btnInvite:
			ContextThemeWrapper themeWrappedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);

			String[] inviteway = getResources().getStringArray(R.array.inviteway);
			ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(themeWrappedContext,
					android.R.layout.simple_list_item_1, inviteway);
			AlertDialog.Builder builder = new AlertDialog.Builder(themeWrappedContext).setTitle(R.string.invite)
					.setSingleChoiceItems(myAdapter, -1, new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// which is the index into R.array.inviteway: 0 sends an SMS text, 1
							// sends an MMS with the food picture, 2 opens an email chooser with
							// the picture.
							switch (which) {
							case 0:
								try {
									// ACTION_VIEW with the mms-sms type opens a messaging app
									// prefilled with sms_body. No recipient is set.
									Intent sendIntent = new Intent(Intent.ACTION_VIEW);
									sendIntent.putExtra(
											"sms_body",
											new StringBuilder().append(getString(R.string.msg_food_left))
													.append(food.getName()).append(getString(R.string.msg_rest_right))
													.append(food.getRestName()).append(getString(R.string.bracketleft))
													.append(food.getRestAddress())
													.append(getString(R.string.bracketright)).toString());
									sendIntent.setType("vnd.android-dir/mms-sms");
									startActivity(sendIntent);
								} catch (Throwable t) {
									Logger.error(t.getMessage(), t);
									Toast.makeText(FoodInfoUI.this, R.string.invite_failed, Toast.LENGTH_LONG).show();
								}
								break;

							case 1:
								try {
									Intent msgIntent = new Intent(Intent.ACTION_SEND);
									// Targets the com.android.mms compose activity directly, so a
									// device without it ends up in the catch below.
									msgIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");

									Bitmap picture = ImageLoader.loadPictureBitmap(food.getPicture());

									// The path is the cache dir string followed directly by
									// invite.jpg, so the configured cache dir must end with a
									// separator. Every invite overwrites the same file.
									File inviteFile = new File(CacheConfig.getInstance().getCacheDir() 
											+ "invite.jpg");
									try {

										BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
												inviteFile));
										// Writes JPEG at quality 80. A write failure is only
										// logged, and the message is still built and sent.
										picture.compress(Bitmap.CompressFormat.JPEG, 80, bos);// 圧縮して保存
										bos.flush(); // バッファに保存されたデータを書き出す
										bos.close(); // ストリームを閉じる
									} catch (Exception e) {
										Log.e("RIT_MS", e.getMessage());
									}
									// The bitmap is recycled once written, because only the file
									// is attached from here on.
									picture.recycle();

									msgIntent.putExtra(
											"subject",
											new StringBuilder().append(food.getName()).append("@")
													.append(food.getRestName()).toString());
									msgIntent.putExtra(
											"sms_body",
											new StringBuilder().append(getString(R.string.msg_food_left))
													.append(food.getName()).append(getString(R.string.msg_rest_right))
													.append(food.getRestName()).append(getString(R.string.bracketleft))
													.append(food.getRestAddress())
													.append(getString(R.string.bracketright)).toString());
									String mmsPath = "MMS " + inviteFile.toURI();

									msgIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" +inviteFile.getAbsolutePath()));
									msgIntent.setType("image/jpeg");

									startActivity(msgIntent);
								} catch (Throwable t) {
									Logger.error(t.getMessage(), t);
									Toast.makeText(FoodInfoUI.this, R.string.invite_failed, Toast.LENGTH_LONG).show();
								}
								break;

							case 2:
								try {

									Bitmap picture = ImageLoader.loadPictureBitmap(food.getPicture());
									File inviteFile = new File(CacheConfig.getInstance().getCacheDir() 
											+ "invite.jpg");
									try {

										BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
												inviteFile));
										picture.compress(Bitmap.CompressFormat.JPEG, 80, bos);// 圧縮して保存
										bos.flush(); // バッファに保存されたデータを書き出す
										bos.close(); // ストリームを閉じる
										// Waits 2 seconds after writing, on the thread running
										// this click handler, before the email intent is built.
										Thread.sleep(2000);
									} catch (Exception e) {
										Log.e("RIT_MS", e.getMessage());
									}
									picture.recycle();

									Intent sendIntent = new Intent(Intent.ACTION_SEND);
									// An empty recipient array, so the user enters the address in
									// the mail app.
									sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
									sendIntent.putExtra("subject", getString(R.string.mailinvitetitle));
									sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mailinvitetitle));
									sendIntent.putExtra(
											Intent.EXTRA_TEXT,
											new StringBuilder().append(getString(R.string.msg_food_left))
													.append(food.getName()).append(getString(R.string.msg_rest_right))
													.append(food.getRestName()).append(getString(R.string.bracketleft))
													.append(food.getRestAddress())
													.append(getString(R.string.bracketright)).toString());
									// Here the stream URI is parsed from "file://", the cache path
									// string and the file name.
									sendIntent.putExtra(
											Intent.EXTRA_STREAM,
											Uri.parse(new StringBuilder().append("file://")
													.append(CacheConfig.getInstance().getCacheDir()).append("invite.jpg")
													.toString()));
									sendIntent.setType("image/jpeg");
									// A chooser lets the user pick which email client handles the
									// send.
									startActivity(Intent.createChooser(sendIntent,
											getString(R.string.chooseEmailClient)));
								} catch (Throwable t) {
									Logger.error(t.getMessage(), t);
									Toast.makeText(FoodInfoUI.this, R.string.invite_failed, Toast.LENGTH_LONG).show();
								}
								break;
							}
						}
					});
			builder.setNegativeButton(R.string.go_back, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.fooddetailinfo);
		// The change listener must exist before the food and provider pictures are requested a few
		// lines below.
		changeListener = new FoodInfoChangeListener(this);
		foodInfoListener = new FoodInfoListener(this);
		Bundle bundle = this.getIntent().getExtras();
		// Read back as the Serializable placed by createIntent. A missing extra leaves bundle or
		// food null, and the following lines throw.
		food = (Food) bundle.get("food");

		foodNameView = (TextView) this.findViewById(R.id.txtFoodName);
		foodNameView.setText(food.getName());
		changeListener.addDefault(food.getPicture());
		changeListener.addText(food.getProviderPicture());

		mapButton = (Button) this.findViewById(R.id.btnMap);
		mapButton.setOnClickListener(this);

		sayButton = (Button) this.findViewById(R.id.btnSay);
		sayButton.setOnClickListener(this);

		praiseButton = (Button) this.findViewById(R.id.btnFollow);
		if (null != food) {
        	String info = "init()" + food.isPraised();
			// An already praised food starts with the praised drawable and an unclickable button,
			// the same state a successful praise leaves.
			if (food.isPraised()) {
				praiseButton.setBackgroundResource(R.drawable.havedlove);
				praiseButton.setClickable(false);
			} else {
				praiseButton.setBackgroundResource(R.drawable.loveit);
			}
		}
		praiseButton.setOnClickListener(this);
		inviteButton = (Button) this.findViewById(R.id.btnInvite);
		inviteButton.setOnClickListener(this);
		Button backButton = (Button) this.findViewById(R.id.back);
		backButton.setOnClickListener(this);
		statusBar = (StatusBarView) this.findViewById(R.id.statusBar);
		// The status bar's refresh calls onRefresh, which reloads the comments from page 1.
		statusBar.setRefreshListener(this);
		
		scrollView = (SimpleScrollView) this.findViewById(R.id.simpleScrollView);
		scrollView.init();
		listView = (VerticalListView) this.findViewById(R.id.foodInfoList);
		listView.setScrollView(scrollView);
		// The adapter reports comment actions to foodInfoListener, end of list to
		// scrollEndListener, and image-clear events back to this activity's clearImages.
		adapter = new FoodDetailAdapter(this, this);
		adapter.setCommentListener(foodInfoListener);
		adapter.setLoadMoreListener(scrollEndListener);
		adapter.setFollowListener(this);
		listView.setAdapter(adapter);
		adapter.setFood(food);
		adapter.notifyDataSetChanged();

		new LoadFoodUserInfoTask(this).execute();
	}

	/**
	 * Initiate menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.foodinfo_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Images are cleared here and also in onStop. By the time the activity is destroyed they
		// have normally been released already.
		adapter.clearAllImages();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// flush reloads comments from page 1, about opens the about dialog, and back closes the
		// screen. The method returns true even for other items.
		switch (item.getItemId()) {
		case R.id.flush:
			this.reloadComments();
			break;
		case R.id.about:
		    AboutDialog.show(this, this, false);
			break;
		case R.id.back:
			this.finish();
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Pauses the change listener before the activity itself pauses.
		changeListener.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
		// Rebinds after coming back, so views released in onStop are filled again.
		bindInfo();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the adapter's images whenever the screen is no longer visible.
		this.adapter.clearAllImages();
	}
}
