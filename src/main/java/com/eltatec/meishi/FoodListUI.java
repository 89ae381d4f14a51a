/*
 * Shows a paged list of foods fetched from a server, using one of three request shapes (foods
 * praised by a user, foods posted by a user, or a keyword/tag/distance search) picked in onCreate
 * from the intent's "do" extra. onCreate fixes listUrl and params. onResume or a location fix
 * starts a FoodListLoadTask, and the list's load-more and the status bar's refresh callbacks bring
 * in further pages or restart from scratch. New foods pass through appendFoods, which queues their
 * pictures on the image loader before handing them to the adapter. The image loader is bound in
 * onResume and unbound in onPause, and adapter images are cleared in onStop and onDestroy.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.RelationShip;
import com.eltatec.meishi.food.FoodItemClickListener;
import com.eltatec.meishi.food.FoodListAdapter;
import com.eltatec.meishi.food.PraiseCallback;
import com.eltatec.meishi.util.AboutDialog;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.util.LocationCallback;
import com.eltatec.meishi.util.LocationHelper;
import com.eltatec.meishi.view.LoadMoreListener;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.SimpleScrollView;
import com.eltatec.meishi.view.StatusBarView;
import com.eltatec.meishi.view.VerticalListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodListUI extends Activity implements View.OnClickListener, LocationCallback, FoodItemClickListener, PraiseCallback, LoadMoreListener, RefreshListener {
	/**
	 * listUrl is the server path handed to every FoodListLoadTask; params holds the request fields
	 * chosen for the list type in onCreate, and onStart may overwrite them.
	 */
	private String listUrl;
	private int mode;
	Map params;
	/**
	 * When non-null, onResume holds back the first load until the locator has a fix; it starts as
	 * null here and onStart sets it for the "near food" list.
	 */
	private String pendingLocation = null;
	CacheConfig userSession = CacheConfig.getInstance();
	VerticalListView listView;
	private SimpleScrollView scrollView;
	private TextView titleView;
	StatusBarView statusBar;
	FoodListAdapter adapter;
	FoodListChangeListener imageLoader = null;
	int pageIndex = 0;
	LocationHelper locator;
	int resultCount = 0;
	int resultCode;
	int lastPosition = -1;
	/**
	 * loadNextPage will not start a task while loading is true; reload clears netError and
	 * markNetError sets it.
	 */
	boolean loading = false;
	boolean netError = false;

	/**
	 * Asks the server for the current user's praise status on one food; the request returns its
	 * response directly, so the caller waits for it. The result is the "status_list" entries
	 * parsed as RelationShip objects, or null when there is no response or the response is not a
	 * success.
	 */
	List loadPraiseStatus(String foodId) {
		ApiClient client = ((ClientApp) getApplication()).getService();
		Map map = CacheConfig.getInstance().getParams();
		map.put("rid", "48");
		map.put("source_username", userSession.getUsername());
		map.put("food_id", foodId);
		ApiResponse response = client.postInquiry("/food-praisestatus.html", map);
		return response != null && response.isSuccess() ? response.parseList("status_list", new RelationShip()) : null;
	}

	/**
	 * Every element must be a Food or the cast in the loop throws ClassCastException. Pictures are
	 * queued on the image loader first, then the rows are added and redrawn, and rebinding last
	 * lets the loader pick up the new pictures.
	 */
	void appendFoods(List foods) {
		for( Food food : (List<Food>) foods ) {
			imageLoader.addText(food.getPicture());
		}
		adapter.addFoods(foods);
		adapter.notifyDataSetChanged();
		bindImageLoader();
	}
	
	/**
	 * Clears paging state and the adapter's rows, invalidates the list view, then fetches the
	 * first page again; it runs even while another task is loading, because it does not check the
	 * loading flag.
	 */
	final void reload() {
		pageIndex = 0;
		netError = false;
		adapter.resetFoods();
		adapter.notifyDataSetInvalidated();
		new FoodListLoadTask(this).execute(listUrl);
	}
	
	final void bindImageLoader() {
		imageLoader.load(this);
	}
	
	/**
	 * A load from this path is never started while the loading flag is true, so repeated
	 * end-of-list or resume events do not stack requests.
	 */
	private void loadNextPage() {
		if( !loading ) {
			new FoodListLoadTask(this).execute(listUrl);
		}
	}

	void markNetError() {
		netError = true;
	}

	/**
	 * "Give up" closes this screen through FoodListGiveUpListener, and "try again" reloads from
	 * page zero through FoodListRetryListener.
	 */
	void showNetworkErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.warning));
		builder.setMessage(getString(R.string.netunused));
		builder.setPositiveButton(getString(R.string.giveup), new FoodListGiveUpListener(this));
		builder.setNegativeButton(getString(R.string.tryagain), new FoodListRetryListener(this));
		builder.create();
		builder.show();
	}

	/**
	 * Only acts when resultCount is 0; it posts a warning and a toast, then closes the activity.
	 * The toast uses the activity context, so it stays visible after finish.
	 */
	void finishIfEmpty() {
		if( resultCount == 0 ) {
			statusBar.showWarning(R.string.nofood);
			Toast.makeText(this, getString(R.string.nofoodresult), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public final void onPraiseDone() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onLocation(double longitude, double latitude) {
		locator.stopLocating();
		loadNextPage();
	}

	@Override
	public final void onPraiseStateChanged(int state) {
		// Maps praise task states to status bar messages: 1 in progress, 4 success, 3 failure, 5
		// already praised. Any other value, 2 for example, leaves the bar unchanged.
		switch( state ) {
		case 1: statusBar.showProgress(R.string.addinglove); break;
		case 4: statusBar.showMessage(R.string.praisesuccess); break;
		case 3: statusBar.showWarning(R.string.lovefailture); break;
		case 5: statusBar.showMessage(R.string.repeatlove); break;
		}		
	}
	
	@Override
	public final void onFoodClick(View rootView, Food food) {
		rootView.getId();
		// Opens the detail screen for the tapped food, whichever view inside the row was touched.
		startActivity(FoodInfoUI.createIntent(this, food));
	}

	@Override
	public final void onLoadMore() {
		// The adapter decides whether more pages exist; when it reports none, scrolling to the end
		// does nothing.
		if( adapter.hasMoreFoods() ) {
			loadNextPage();	
		}
	}
	
	@Override
	public final void onRefresh() {
		reload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any click closes the screen.
		finish();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The window feature must be requested before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.foodlist);

		// The locator is created before the mode switch because the distance search in case 3
		// reads its last known location.
		locator = new LocationHelper(this, this);
		titleView = (TextView) findViewById(R.id.txtTitle);

		scrollView = (SimpleScrollView) findViewById(R.id.simpleScrollView);
		scrollView.init();
		listView = (VerticalListView) findViewById(R.id.foodlistview);
		listView.setScrollView(scrollView);
		// The image loader and adapter must exist before any load, since appendFoods and onResume
		// use both.
		imageLoader = new FoodListChangeListener(this);
		adapter = new FoodListAdapter(this);
		adapter.setLoadMoreListener(this);
		adapter.setItemClickListener(this);
		listView.setAdapter(adapter);

		statusBar = (StatusBarView) findViewById(R.id.statusBar);
		statusBar.setRefreshListener(this);

		//title bar
		Button backBtn  = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		
		params = new HashMap();
		Bundle b = getIntent().getExtras();
		// The launching intent must carry extras. A mode other than 1, 2 or 3 leaves listUrl null
		// and params empty.
		mode = b.getInt("do");
		switch( mode ) {
		//Food praised by the target user
		case 1: {
			titleView.setText(getString(R.string.lovefoodtitle));
			listUrl = "/food-praisedby.html";
			params.put("rid", "46");
			params.put("target_username",b.getString("target_username"));
			params.put("capacity", "10");
			break;
		}
		
		case 2: {
			titleView.setText(getString(R.string.usersharefood));
			listUrl = "/food-postedby.html";
			params.put("rid", "32");
			params.put("target_username", b.getString("target_username"));
			params.put("capacity", "10");
			break;
		}

		case 3: {
			titleView.setText(getString(R.string.foodlist));
			listUrl = "/food-inquire.html";
			params.put("rid", "31");
			// Each search filter is sent only when its extra is present and non-null, so a search
			// with no extras sends just "rid".
			if (b.containsKey("key") && b.getString("key") != null)
				params.put("keyword", b.getString("key"));
			if (b.containsKey("tag") && b.getString("tag") != null)
				params.put("tag", b.getString("tag"));
			if (b.containsKey("bd") && b.getString("bd") != null)
				params.put("bd", b.getString("bd"));
			// A distance filter also sends the coordinate type and the locator's last fix,
			// formatted by LocationHelper. This assumes a fix already exists when the screen
			// opens.
			if (b.containsKey("distance") && b.getString("distance") != null)
			{
			    params.put("loc_distance", b.getString("distance"));			
		        params.put("loc_type", LocationHelper.getCoordType());
		        BDLocation loc = locator.getLastLocation();
				params.put("loc_lng", LocationHelper.formatCoordinate(loc.getLongitude()));
				params.put("loc_lat", LocationHelper.formatCoordinate(loc.getLatitude()));
			}
			break;
		}
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.foodinfo_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Image cleanup is also done in onStop; both calls run when the activity is destroyed
		// after stopping.
		adapter.clearAllImages();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch( item.getItemId() ) {
		case R.id.back: {
			finish();
			break;
		}
		case R.id.flush: {
			reload();
			break;
		}
		case R.id.about: {
			AboutDialog.show(this, this, false);
			break;
		}
		}
		return true;
	}

	@Override
	protected void onPause() {
		// The image loader is unbound before the activity pauses, and location updates stop so no
		// onLocation callback arrives while paused.
		if( imageLoader != null ) imageLoader.stop();
		super.onPause();
		if( locator != null )locator.stopLocating();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindImageLoader();
		adapter.notifyDataSetChanged();
		// With a pending location and no fix, the user is told to wait, locating starts and the
		// load moves to onLocation. With a fix and rows already shown, nothing is reloaded. Every
		// other case loads the next page.
		if( pendingLocation != null ) {
			if( locator.hasLocation() == false ) {
				Toast.makeText(this, R.string.locate, Toast.LENGTH_LONG).show();
				locator.startLocating();
				return;
			}
			else if( adapter.getCount() != 0 ) return;
		}
		loadNextPage();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();
		// onStart runs before onResume, so when the intent comes from the "near food" notification
		// these params replace the onCreate ones before the first load. The notification is
		// cancelled and the list switches to foods praised by the logged-in user, 10 per page.
		if (intent != null && intent.getBooleanExtra("_NEAR_FOOD", false)) {
			NotificationManager notimgr = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notimgr.cancel(R.string.near_love_food);
			
			
			titleView.setText(getString(R.string.lovefoodtitle));
			listUrl = "/food-praisedby.html";
			pendingLocation = listUrl;
			params.put("rid", "46");
			params.put("target_username", CacheConfig.getInstance().getUsername());
			params.put("capacity", "10");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		adapter.clearAllImages();
	}
}
