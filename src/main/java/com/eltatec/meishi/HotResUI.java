/*
 * Shows a paged list of popular restaurants inside a scroll view and reports praise actions on a
 * status bar. HotResLoadTask is started through loadRestaurants only while loading is false.
 * nextPageParams advances page and builds the request for the next page. showRestaurants appends a
 * result to restAdapter and queues each restaurant's picture on imageLoader. reload resets page
 * and the adapter before loading again. imageLoader is bound in onResume and unbound in onPause,
 * and the image cache is cleared in onStop and onDestroy.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.eltatec.meishi.data.RestPraiseStatus;
import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.restaurant.PraiseListener;
import com.eltatec.meishi.restaurant.RestaurantAdapter;
import com.eltatec.meishi.restaurant.RestaurantListener;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.SimpleScrollView;
import com.eltatec.meishi.view.StatusBarView;
import com.eltatec.meishi.view.VerticalListView;

import java.util.List;
import java.util.Map;

public class HotResUI extends Activity implements PraiseListener, RestaurantListener, RefreshListener {
	
	VerticalListView listView;
	private SimpleScrollView scrollView;
	StatusBarView statusBar;
	/**
	 * This field stays null until onCreate creates it, which is why onPause checks it before
	 * unbinding.
	 */
	HotResEventListener imageLoader = null;
	RestaurantAdapter restAdapter;
	/**
	 * The adapter calls this listener as its loading listener when more rows are needed.
	 */
	private HotResLoadMoreListener pageListener = new HotResLoadMoreListener(this);
	boolean loading = false;
	boolean loadFailed = false;
    int page = 0;

	// Asks the server for the current user's praise status of a restaurant; null on failure
	static List loadPraiseStatus(HotResUI ui, String restId) {
		ApiClient client = ((ClientApp) ui.getApplication()).getService();
		Map map = CacheConfig.getInstance().getParams();
		map.put("rid", "74");
		map.put("source_username", CacheConfig.getInstance().getUsername());
		map.put("rest_id", restId);
		ApiResponse response = client.postInquiry("/restaurant-praisestatus.html", map);
		// Both a missing response and an unsuccessful one give null, and a success parses
		// status_list as RestPraiseStatus objects.
		return response != null && response.isSuccess() ? response.parseList("status_list", new RestPraiseStatus()) : null;
	}

	static void showRestaurants(HotResUI ui, List list) {
		// A null or empty list changes nothing: no rows are added and no images are queued.
		if (list != null && !list.isEmpty()) {
			ui.restAdapter.addRestaurants(list);
			ui.restAdapter.notifyDataSetChanged();
			// Every element is cast to Restaurant, so the list must hold only Restaurant objects.
			for (Restaurant restaurant : (List<Restaurant>) list) {
				ui.imageLoader.addText(restaurant.getPicture());
			}
			// After the pictures are queued, the loader is bound to this activity again.
			ui.bindImageLoader();
		}
	}

	// Request parameters for the next page of ten restaurants
	static Map nextPageParams(HotResUI ui) {
		Map map = CacheConfig.getInstance().getParams();
		map.put("rid", "62");
		map.put("capacity", "10");
		// Page is incremented before it is sent, so it starts at 0 and the first request asks for
		// page 1, the next for page 2. After reload resets it to 0, the next request asks for page
		// 1 again.
		map.put("page", ++ui.page);
		return map;
	}
    
	final void reload() {
		page = 0;
		// The adapter is cleared before loadRestaurants runs, so the fresh first page does not
		// land after the old rows.
		restAdapter.reset();
		restAdapter.notifyDataSetInvalidated();
		loadRestaurants();
	}
	
	final void bindImageLoader() {
		imageLoader.load(this);
	}
	
	final void loadRestaurants() {
		if (!loading) {
			new HotResLoadTask(this).execute();
		}
	}

	static void showNetworkError(HotResUI ui) {
		// Like the hot-food screen, the dialog is built on the tab host, since a tab's activity
		// cannot show a window of its own.
		AlertDialog.Builder builder = new AlertDialog.Builder(ui.getParent());
		builder.setTitle(ui.getString(R.string.warning));
		builder.setMessage(ui.getString(R.string.netunused));
		builder.setPositiveButton(ui.getString(R.string.giveup), new HotResGiveUpListener(ui));
		builder.setNegativeButton(ui.getString(R.string.tryagain), new HotResRetryListener(ui));
		builder.create();
		builder.show();
	}

	@Override
	public final void updateStatus(int status) {
		// Status codes 1, 3, 4 and 5 map to the same messages as on the hot-food screen, and any
		// other code is ignored.
		switch(status) {
        case 1:
        	statusBar.showMessage(R.string.addinglove);
        	break;
        case 3:
        	statusBar.showError(R.string.lovefailture);
        	break;
        case 4:
        	statusBar.showSuccess(R.string.praisesuccess);
        	break;
        case 5:
        	statusBar.showSuccess(R.string.repeatlove);
        	break;
        default:
        	break;
        }
	}
	
	@Override
	public final void onRefresh() {
		reload();
	}
	
	@Override
	public final void refresh() {
		restAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.hotres);
		scrollView = (SimpleScrollView)findViewById(R.id.simpleScrollView);
		scrollView.init();
		listView = (VerticalListView)findViewById(R.id.restaurantlist);
        listView.setScrollView(scrollView);
		statusBar = (StatusBarView) findViewById(R.id.statusBar);
		statusBar.setRefreshListener(this);
		imageLoader = new HotResEventListener(this);
		restAdapter = new RestaurantAdapter(this);
		restAdapter.setRestaurantListener(this);
		restAdapter.setLoadingListener(pageListener);
		listView.setAdapter(restAdapter);
		// The first page is requested at creation, whereas the hot-food screen waits until
		// onResume.
		loadRestaurants();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.meishi_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		restAdapter.clearAllImages();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.flush:
			reload();
			break;
		case R.id.appUpdate:
			MeiShiUI.sendStartUpdate(this);
			break;
		case R.id.quit:
			this.finish();
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		if(imageLoader != null) {
			imageLoader.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindImageLoader();
		// Redrawing on resume brings back rows whose images were released in onStop.
		restAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();
		restAdapter.clearAllImages();
	}
}
