/*
 * Shows one restaurant's detail screen: it reads the Restaurant passed in the launching Intent,
 * fills a vertical detail list of foods and comments and a horizontal picture strip, and serves as
 * the listener for praise, comment, footer, food-click, load-more and refresh callbacks from those
 * widgets and the status bar. Loading runs as a chain of background tasks started from onCreate or
 * reloadData. When the user is logged in and the praise status is unknown, a praise-status query
 * runs first; otherwise the picture query starts directly. The paging and loading fields are
 * shared with those tasks and with mediaLoader, which fetches images, and reloadData resets them
 * before starting the chain again. The map, comment, praise, invite and back buttons all go
 * through onClick.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltatec.meishi.data.Comment;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.RestPic;
import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.util.AboutDialog;
import com.eltatec.meishi.util.ImageLoader;
import com.eltatec.meishi.util.TipPopup;
import com.eltatec.meishi.food.PraiseCallback;
import com.eltatec.meishi.map.BaiduSdkMap;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.restaurant.CommentListener;
import com.eltatec.meishi.restaurant.DetailAdapter;
import com.eltatec.meishi.restaurant.FoodClickListener;
import com.eltatec.meishi.restaurant.FooterListener;
import com.eltatec.meishi.restaurant.PictureAdapter;
import com.eltatec.meishi.restaurant.PraiseListener;
import com.eltatec.meishi.restaurant.PraiseTask;
import com.eltatec.meishi.view.HorizontalListView;
import com.eltatec.meishi.view.LoadMoreListener;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.SimpleScrollView;
import com.eltatec.meishi.view.StatusBarView;
import com.eltatec.meishi.view.VerticalListView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Timer;

/**
 * 餐馆详细页面，显示餐馆的基这个信息
 * 
 */
public class RestaurantUI extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PraiseCallback, PraiseListener,
		CommentListener, FooterListener, FoodClickListener,
		LoadMoreListener, RefreshListener {
	/**
	 * Vertical list that shows the restaurant's foods and comments through detailAdapter; onCreate
	 * binds it to scrollView before attaching the adapter.
	 */
	VerticalListView detailList;

	/**
	 * Horizontal strip of restaurant pictures; clicking an item opens the enlarged-image dialog in
	 * onItemClick.
	 */
	HorizontalListView imageGrid;

	private SimpleScrollView scrollView;

	/**
	 * Gets the havedlove background and stops taking clicks once the restaurant counts as praised,
	 * either in onCreate or when updateStatus receives 4 or 5.
	 */
	Button praiseButton;

	PictureAdapter pictureAdapter;

	DetailAdapter detailAdapter;

	/**
	 * Taken from the launching Intent's "restaurant" extra; the map, invite and praise actions
	 * read it.
	 */
	Restaurant restaurant;

	private TextView restNameText;
	
	StatusBarView statusBar;

	/**
	 * Set true when onLoadMore starts a food request and reset by reloadData.
	 */
	boolean foodLoading = false;

	/**
	 * Created together with bigImageDialog on the first picture click; clicking it dismisses the
	 * dialog through onClick.
	 */
	ImageView bigImageView = null;

	/**
	 * Built once and reused for every later picture click, so on later clicks only the URL handed
	 * to mediaLoader changes.
	 */
	private AlertDialog bigImageDialog = null;

	/**
	 * Image loader created in onCreate; onPause stops it and refreshMedia starts it again.
	 */
	RestaurantEventListener mediaLoader = null;

	/**
	 * While true, loadMoreFood starts no request; onLoadMore clears it whenever the adapter
	 * reports more foods.
	 */
	boolean foodExhausted = false;

	/**
	 * Page counters that reloadData sets back to 0, so the next requests begin at the first page.
	 */
	int commentPage = 0;

	int foodPage = 0;

	/**
	 * Set by markPicturesLoaded and cleared by reloadData.
	 */
	boolean picturesLoaded = false;

	int commentRequestCount = 0;
	
	/**
	 * onCommentsLoaded picks its status message and its no-comment toast from this count; zero
	 * means the restaurant has no comments.
	 */
	int commentCount = 0;

	int foodCount = 0;

	/**
	 * 新建本页面Intent
	 * 
	 * @param context
	 *            :当前画面或应用的上下文对象
	 * @param rest
	 *            :餐厅对象，本页面将显示该餐厅的信息
	 * @return 本页面的Intent
	 */
	public static Intent newIntent(Context context, Restaurant rest) {
		// The restaurant travels as a Serializable extra under the "restaurant" key, which
		// onCreate reads back, so Restaurant must stay serializable.
		Intent intent = new Intent(context, RestaurantUI.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("restaurant", rest);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 显示评论的功能
	 * 
	 * @param msgId
	 *            :评论ID
	 */
	private void showCommentDialog(final String msgId) {
		// The positive button reads msgContent only when it is pressed, so the text sent is
		// whatever has been typed at that moment.
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.msgdialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setView(view);
		dialogBuilder.setPositiveButton(this.getString(R.string.send),
				new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog,
							int whichButton) {
						EditText etxSay = (EditText) view
								.findViewById(R.id.msgContent);
						// The reply task gets the endpoint path, the id being replied to and the
						// typed text, in that order.
						RestaurantReplyTask replyTask = new RestaurantReplyTask(
								RestaurantUI.this);
						replyTask.execute(new String[] {
								"/restaurant-postcomment.html", msgId,
								etxSay.getText().toString() });
					}
				});
		dialogBuilder.setNegativeButton(this.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * 重新加载数据
	 */
	final void reloadData() {
		// Paging and loading flags are reset before the adapter is cleared, so the task chain
		// started below begins again from the first page with an empty list; the list is redrawn
		// at once (header and list end), since a restaurant without foods or pictures gets no
		// other redraw and the list end is what loads the comments.
		commentPage = 0;
		foodPage = 0;
		foodLoading = false;
		picturesLoaded = false;
		detailAdapter.clear();
		detailAdapter.notifyDataSetChanged();
		// Same branch as in onCreate: the praise status is queried first only for a logged-in user
		// whose restaurant has no stored status; otherwise pictures are requested directly.
		if (CacheConfig.getInstance().isLoggedIn() && restaurant.getPraiseStatus() == null) {
			RestaurantPraiseStatusTask task = new RestaurantPraiseStatusTask(
					RestaurantUI.this);
			task.execute(new String[] {});
		} else {
			RestaurantPicTask picTask = new RestaurantPicTask(RestaurantUI.this);
			picTask.execute(new String[] { "/restaurant-pictures.html" });
		}
	}

	/**
	 * 刷新媒体信息：如：餐厅图片，食物图片
	 */
	final void refreshMedia() {
		// Restarts image loading for whatever the adapters and the big image need now; this runs
		// after comments arrive, after a picture click and on resume.
		mediaLoader.load(this);
	}

	/**
	 * 加载评论
	 */
	final void loadComments() {
		// Each call requests comments from the comments endpoint; the task hands its result to
		// onCommentsLoaded.
		RestaurantCommentTask commentTask = new RestaurantCommentTask(
				RestaurantUI.this);
		commentTask.execute(new String[] { "/restaurant-comments.html" });
	}

	/**
	 * 加载更多食物
	 */
	final void loadMoreFood() {
		// This guard blocks new requests once foods are marked exhausted. A click on foodlist
		// reaches this method directly and skips the checks in onLoadMore.
		if (!foodExhausted) {
			RestaurantFoodTask foodTask = new RestaurantFoodTask(this);
			foodTask.execute(new String[] {});
		}
	}

	/**
	 * 评论加载结束后更新列表和状态栏
	 * 
	 * @param list
	 *            :加载到的评论，失败时为null
	 */
	void onCommentsLoaded(List list) {
		// A non-null list is added to the adapter and images are refreshed. A null list means the
		// load failed, and the message then depends on the known count. For example, a null list
		// with commentCount 3 shows inquiresuccess, while a null list with commentCount 0 shows
		// norestcomment.
		if (list != null) {
			statusBar.showMessage(R.string.inquiresuccess);
			detailAdapter.addComments(list);
			detailAdapter.setFooterListener(this);
			detailAdapter.notifyDataSetChanged();
			refreshMedia();
		} else if (commentCount != 0) {
			statusBar.showMessage(R.string.inquiresuccess);
		} else {
			statusBar.showMessage(R.string.norestcomment);
		}
		// Runs after either branch above, so with zero comments the toast appears and the status
		// bar ends on norest_comment even when a list was just added.
		if (commentCount == 0) {
			Toast.makeText(this, getString(R.string.norest_comment),
					Toast.LENGTH_LONG).show();
			statusBar.showMessage(R.string.norest_comment);
		}
	}

	/**
	 * 标记餐厅图片已加载
	 */
	void markPicturesLoaded() {
		picturesLoaded = true;
	}

	/**
	 * 图片加载结束后开始加载第一页食物
	 */
	void finishLoading() {
		markPicturesLoaded();
		loadMoreFood();
	}

	/**
	 * 后台任务请求失败时（在后台线程调用）询问放弃还是重试
	 */
	void handleFailure() {
		runOnUiThread(new Runnable() {
			public void run() {
				showNetworkErrorDialog();
			}
		});
	}

	/**
	 * 页面已关闭时任务结束：停止加载图片
	 */
	void handleDestroyed() {
		mediaLoader.stop();
	}

	/**
	 * 显示提示信息
	 * 
	 * @param resId
	 *            :字符串资源ID
	 */
	void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * 网络不可用时询问放弃还是重试
	 */
	void showNetworkErrorDialog() {
		// The giveup button finishes the activity through RestaurantGiveUpListener; the tryagain
		// button reruns reloadData through RestaurantTryAgainListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.warning));
		builder.setMessage(getString(R.string.netunused));
		builder.setPositiveButton(getString(R.string.giveup),
				new RestaurantGiveUpListener(this));
		builder.setNegativeButton(getString(R.string.tryagain),
				new RestaurantTryAgainListener(this));
		builder.create();
		builder.show();
	}

	/**
	 * <p>
	 * 赞处理结束回调函数
	 * </p>
	 */
	@Override
	public final void onPraiseDone() {
		// Redraws the list so rows pick up the new praise state.
		detailAdapter.notifyDataSetChanged();
	}

	/**
	 * <p>
	 * 赞状态改变监听函数
	 * </p>
	 */
	@Override
	public final void onPraiseStateChanged(int state) {
		// Codes 1, 3, 4 and 5 each map to one status bar message, and any other code changes
		// nothing; unlike updateStatus, this leaves praiseButton alone.
		switch (state) {
		case 1:
			statusBar.showProgress(R.string.addinglove);
			break;
		case 3:
			statusBar.showAlert(R.string.lovefailture);
			break;
		case 4:
			statusBar.showMessage(R.string.praisesuccess);
			break;
		case 5:
			statusBar.showMessage(R.string.repeatlove);
			break;
		}
	}

	/**
	 * <p>
	 * 食物点击事件
	 * </p>
	 */
	@Override
	public final void onFoodClick(View view, Food food) {
		view.getId();
		// Opens the detail page for the clicked food; the view has no effect on which page opens.
		this.startActivity(FoodInfoUI.createIntent(this, food));
	}

	/**
	 * <p>
	 * 评论点击事件
	 * </p>
	 */
	@Override
	public final void onCommentClick(Comment comment) {
		// A reply is addressed to the comment's author, where a new comment from the say button uses "-1".
		showCommentDialog(comment.getProviderUsername());
	}

	/**
	 * <p>
	 * 列表滚到底时回调函数
	 * </p>
	 */
	@Override
	public final void onListEnd() {
		// The adapter is marked complete before the next comment request starts, and a request is
		// made only while the adapter reports more comments.
		if (detailAdapter.hasMoreComments()) {
			detailAdapter.markComplete();
			loadComments();
		}
	}

	/**
	 * <p>
	 * 添加赞状态更新
	 * </p>
	 */
	@Override
	public final void updateStatus(int status) {
		// Uses the same codes as onPraiseStateChanged. Codes 4 and 5 also lock praiseButton in its
		// praised look, so both a success and a repeat praise block further taps.
		switch (status) {
		case 1:
			statusBar.showProgress(R.string.addinglove);
			break;
		case 3:
			statusBar.showAlert(R.string.lovefailture);
			break;
		case 4:
			statusBar.showMessage(R.string.praisesuccess);
			praiseButton.setBackgroundResource(R.drawable.havedlove);
			praiseButton.setClickable(false);
			break;
		case 5:
			statusBar.showMessage(R.string.repeatlove);
			praiseButton.setBackgroundResource(R.drawable.havedlove);
			praiseButton.setClickable(false);
			break;
		}
	}

	/**
	 * <p>
	 * 如果刷新失败将加载重新刷新
	 * </p>
	 */
	@Override
	public final void onRefresh() {
		// A retry from the status bar goes through the full reload, which also resets paging.
		reloadData();
	}

	/**
	 * <p>
	 * 更新检索数据
	 * </p>
	 */
	@Override
	public final void refresh() {
		detailAdapter.notifyDataSetChanged();
	}

	/**
	 * <p>
	 * 加载更多食物
	 * </p>
	 */
	@Override
	public final void onLoadMore() {
		// When the adapter reports more foods, the exhausted flag is cleared first so loadMoreFood
		// is not blocked, and the adapter shows its loading state; otherwise only the nomorefood
		// alert appears.
		if (detailAdapter.hasMoreFoods()) {
			foodExhausted = false;
			foodLoading = true;
			detailAdapter.startLoading();
			loadMoreFood();
		} else {
			statusBar.showAlert(R.string.nomorefood);
		}

	}

	/**
	 * <p>
	 * 点击事件
	 * </p>
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.map:
			// Hands the restaurant's name, getBd() value and coordinates to the map screen.
			this.startActivity(BaiduSdkMap.createIntent(RestaurantUI.this,
					restaurant.getName(), restaurant.getBd(),
					restaurant.getLat(), restaurant.getLng()));
			break;
		case R.id.bigimage:
			this.bigImageDialog.dismiss();
			break;
		case R.id.foodlist:
			this.loadMoreFood();
			break;
		case R.id.say:
			// Commenting requires a login; anonymous users go to the login screen with argument 10
			// and request code 0 instead.
			if (CacheConfig.getInstance().isLoggedIn()) {
				showCommentDialog("-1");
			} else {
				this.startActivityForResult(LoginUI.createIntent(this,
						10), 0);
			}
			break;
		case R.id.keep:
			if (CacheConfig.getInstance().isLoggedIn()) {
				// 增加赞处理
				PraiseTask pTask = new PraiseTask(this, this.restaurant);
				// The task reports its progress to updateStatus, because this activity is
				// registered as its listener.
				pTask.setListener(this);
				pTask.execute(new String[] {});
			} else {
				this.startActivityForResult(LoginUI.createIntent(this,
						10), 0);
			}
			break;
		case R.id.invite:
			// The choice dialog is built on a Theme_Light wrapper, and its entries come from the
			// inviteway array; the handler below acts on indexes 0, 1 and 2 only.
			ContextThemeWrapper context = new ContextThemeWrapper(this,
					android.R.style.Theme_Light);
			String[] ways = this.getResources().getStringArray(
					R.array.inviteway);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_1, ways);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.select_tel_dialog);
			builder.setSingleChoiceItems(adapter, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
								case 0: {
									// Index 0 opens the SMS composer with a body made from the
									// restaurant name, then its address between the bracket
									// strings.
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.putExtra(
											"sms_body",
											getString(R.string.msg_rest_left)
													+ restaurant
															.getName()
													+ getString(R.string.msg_rest_right)
													+ getString(R.string.bracketleft)
													+ restaurant
															.getAddress()
													+ getString(R.string.bracketright));
									intent.setType("vnd.android-dir/mms-sms");
									RestaurantUI.this.startActivity(intent);
									break;
								}
								case 1: {
									// Index 1 targets the MMS compose activity by explicit class
									// name and sends the same text, plus the picture when the
									// restaurant has one.
									Intent intent = new Intent(
											Intent.ACTION_SEND);
									intent.setClassName("com.android.mms",
											"com.android.mms.ui.ComposeMessageActivity");
									// The picture's bitmap is written as JPEG at quality 80 to
									// invite.jpg in the cache directory, and once written that path
									// becomes the stream extra; each invite overwrites the same file.
									if (restaurant.getPicture() != null) {
										Bitmap bitmap = ImageLoader
												.loadBitmap(restaurant
														.getPicture());
										File bitmapFile = new File(
												CacheConfig
														.getInstance()
														.getCacheDir()
														+ "invite.jpg");
										try {
											BufferedOutputStream bos = new BufferedOutputStream(
													new FileOutputStream(
															bitmapFile));
											bitmap.compress(
													Bitmap.CompressFormat.JPEG,
													80, bos);
											bos.flush();
											bos.close();
											intent.putExtra(
													Intent.EXTRA_STREAM,
													Uri.parse("file://" + CacheConfig
															.getInstance()
															.getCacheDir()
															+ "invite.jpg"));
											Thread.sleep(2000);
										} catch (final Exception e) {
											Log.e("RIT_MS", String.valueOf(e.getMessage()), e);
										}
									}
									intent.putExtra(
											Intent.EXTRA_TEXT,
											getString(R.string.msg_rest_left)
													+ restaurant
															.getName()
													+ getString(R.string.msg_rest_right)
													+ getString(R.string.bracketleft)
													+ restaurant
															.getAddress()
													+ getString(R.string.bracketright));
									intent.setType("image/jpeg");
									RestaurantUI.this.startActivity(intent);
									break;
								}
								case 2: {
									// Index 2 handles the picture the same way as index 1, adds a
									// subject line and lets the user pick the mail app from a
									// chooser.
									final Intent emailIntent = new Intent(
											android.content.Intent.ACTION_SEND);
									emailIntent
											.putExtra(
													Intent.EXTRA_SUBJECT,
													getString(R.string.mailinvitetitle));
									if (restaurant.getPicture() != null) {
										Bitmap bitmap = ImageLoader
												.loadBitmap(restaurant
														.getPicture());
										File bitmapFile = new File(
												CacheConfig
														.getInstance()
														.getCacheDir()
														+ "invite.jpg");
										try {
											BufferedOutputStream bos = new BufferedOutputStream(
													new FileOutputStream(
															bitmapFile));
											bitmap.compress(
													Bitmap.CompressFormat.JPEG,
													80, bos);
											bos.flush();
											bos.close();
											emailIntent.putExtra(
													Intent.EXTRA_STREAM,
													Uri.parse("file://" + CacheConfig
															.getInstance()
															.getCacheDir()
															+ "invite.jpg"));
											Thread.sleep(2000);
										} catch (final Exception e) {
											Log.e("RIT_MS", String.valueOf(e.getMessage()), e);
										}
									}
									emailIntent
											.putExtra(
													Intent.EXTRA_TEXT,
													getString(R.string.msg_rest_left)
															+ restaurant
																	.getName()
															+ getString(R.string.msg_rest_right)
															+ getString(R.string.bracketleft)
															+ restaurant
																	.getAddress()
															+ getString(R.string.bracketright));

									emailIntent.setType("image/jpeg");
									RestaurantUI.this.startActivity(Intent
											.createChooser(emailIntent,
													"Choose Email Client"));
									break;
								}
							}
						}
					});
			builder.setNegativeButton(R.string.go_back,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * <p>
	 * 本页创建时调用的函数（初始化数据成员，同时显示本页面的上下文信息）
	 * </p>
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.restaurant);
		// onCreate requires the extra that newIntent puts, because it reads the restaurant's name
		// on the next lines.
		restaurant = (Restaurant) this.getIntent().getExtras().get("restaurant");
		restNameText = (TextView) findViewById(R.id.txtRestName);
		restNameText.setText(restaurant.getName());
		// The listeners are registered on the adapter before it is attached to the list.
		detailAdapter = new DetailAdapter(RestaurantUI.this, restaurant);
		detailAdapter.setFoodListener(this);
		detailAdapter.setLoadMoreListener(this);
		detailAdapter.setCommentListener(this);
		detailAdapter.setFooterListener(this);
		// mediaLoader must exist before refreshMedia is called, and onResume calls it right after
		// onCreate.
		mediaLoader = new RestaurantEventListener(this);
		// 初始化SimpleScrollView
		scrollView = (SimpleScrollView) findViewById(R.id.simpleScrollView);
		scrollView.init();
		detailList = (VerticalListView) findViewById(R.id.restDetailList);
		detailList.setScrollView(scrollView);
		detailList.setAdapter(detailAdapter);

		(new Timer()).schedule(new RestaurantTimerTask(this), 50);
		imageGrid = (HorizontalListView) findViewById(R.id.gridRestImages);
		imageGrid.setOnItemClickListener(this);
		pictureAdapter = new PictureAdapter(this);
		imageGrid.setAdapter(pictureAdapter);
		findViewById(R.id.map).setOnClickListener(this);
		findViewById(R.id.say).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		praiseButton = (Button) findViewById(R.id.keep);
		// The praise button reflects isPraised only at creation; later changes arrive through
		// updateStatus.
		if (restaurant != null) {
			if (restaurant.isPraised()) {
				praiseButton.setBackgroundResource(R.drawable.havedlove);
				praiseButton.setClickable(false);
			} else {
				praiseButton.setBackgroundResource(R.drawable.loveit);
			}
		}
		praiseButton.setOnClickListener(this);
		findViewById(R.id.invite).setOnClickListener(this);
		statusBar = (StatusBarView)this.findViewById(R.id.statusBar);
		statusBar.setRefreshListener(this);
		// Starts the same load chain that reloadData uses, after every view and listener is set up
		// so the task results have something to update.
		if (CacheConfig.getInstance().isLoggedIn()
				&& restaurant.getPraiseStatus() == null) {
			RestaurantPraiseStatusTask task = new RestaurantPraiseStatusTask(
					RestaurantUI.this);
			task.execute(new String[] {});
		} else {
			RestaurantPicTask picTask = new RestaurantPicTask(RestaurantUI.this);
			picTask.execute(new String[] { "/restaurant-pictures.html" });
		}
	}

	/**
	 * <p>
	 * 创建选项菜单函数（注册选项菜单）
	 * </p>
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Reuses the food info menu; onOptionsItemSelected handles its flush, back and about
		// items, and the all-comments item added here under its title's id.
		inflater.inflate(R.menu.foodinfo_menu, menu);
		menu.add(Menu.NONE, R.string.menu_restcomments, Menu.NONE, R.string.menu_restcomments);
		return true;
	}

	/**
	 * <p>
	 * 注销时调用的函数
	 * </p>
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both adapters drop their cached images here as well as in onStop.
		pictureAdapter.clearAllImages();
		detailAdapter.clearAllImages();
	}

	/**
	 * <p>
	 * 捕许列表项点击事件
	 * </p>
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView adapter, View item, int position,
			long id) {
		// Dispatches on the id of the clicked list, so one listener serves several adapter views.
		switch (adapter.getId()) {
		case R.id.foodlist:
			// Builds the food detail Intent by hand, with the food stored under the "food" key.
			Food food = (Food) adapter.getAdapter().getItem(position);
			Intent intent = new Intent(this, FoodInfoUI.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("food", food);
			intent.putExtras(bundle);
			this.startActivity(intent);
			break;
		case R.id.gridRestImages:
			RestPic rpic = (RestPic) adapter.getAdapter().getItem(position);
			String url = rpic.getPicture();
			// The enlarged-image view and dialog are created on the first picture click only and
			// reused afterwards.
			if (bigImageDialog == null) {
				LayoutInflater factory = LayoutInflater.from(this);
				View view = factory.inflate(R.layout.restbigimage, null);
				bigImageView = (ImageView) view.findViewById(R.id.bigimage);
				bigImageView.setOnClickListener(this);
				bigImageDialog = new AlertDialog.Builder(this).setView(view)
						.create();
			}
			// The dialog is shown first, and then mediaLoader gets the new URL and is restarted,
			// so the image appears once it loads.
			bigImageDialog.show();
			this.mediaLoader.addFlagged(url);
			this.refreshMedia();
			break;
		}
	}

	/**
	 * <p>
	 * 选中选项菜单后所执行的函数
	 * </p>
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, whether it is handled here or not.
		switch (item.getItemId()) {
		case R.id.flush:
			this.reloadData();
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.about:
			AboutDialog.show(this, this, true);
			break;
		case R.string.menu_restcomments:
			Intent comments = new Intent(this, RestCommentUI.class);
			comments.putExtra("restaurant", restaurant);
			this.startActivity(comments);
			break;
		}
		return true;
	}

	/**
	 * <p>
	 * 本页面暂停时
	 * </p>
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Image loading stops while the page is hidden; onResume starts it again through
		// refreshMedia.
		if (mediaLoader != null) {
			mediaLoader.stop();
		}
		super.onPause();
	}

	/**
	 * <p>
	 * 本页面恢复显示时
	 * </p>
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshMedia();
		// The adapters are notified after onStop cleared their caches, so visible rows load their
		// images again.
		pictureAdapter.notifyDataSetChanged();
		detailAdapter.notifyDataSetChanged();
	}

	/**
	 * onStop
	 */
	@Override
	protected void onStop() {
		super.onStop();
		pictureAdapter.clearAllImages();
		detailAdapter.clearAllImages();
	}

	/**
	 * Created on the UI thread when the activity is constructed, so the messages it handles run on
	 * that thread.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// On message 1, the movedown tip is shown over linearLayout1 only on the first
				// visit: restaurantIsFirst defaults to true and is set false right after the tip
				// is shown.
				SharedPreferences preferences = RestaurantUI.this
						.getSharedPreferences("meishi", Context.MODE_PRIVATE);
				if (preferences.getBoolean("restaurantIsFirst", true)) {
					TipPopup popup = new TipPopup(RestaurantUI.this,
							findViewById(R.id.linearLayout1));
					popup.show(RestaurantUI.this.getString(R.string.movedown));
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("restaurantIsFirst", false);
					// commit() writes synchronously, so the flag is stored before the handler
					// returns and the tip stays hidden on later visits.
					editor.commit();
				}
				break;
			default:
				break;
			}
		}
	};
}
