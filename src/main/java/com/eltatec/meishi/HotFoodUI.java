/*
 * Shows a gallery of popular foods that is loaded page by page, and reports praise actions on a
 * status bar. Loading is done by HotFoodLoadTask, which is started with this activity and shares
 * its page and loadFailed fields. reload clears that state and the adapter before it starts a
 * fresh task, and onLoadMore, called from the adapter, starts further tasks unless loading is set.
 * The gallery gets its adapter in onResume only when items already exist; when there are none, a
 * load task is started instead. imageLoader is bound in onResume and unbound in onPause, and
 * cached images are released in onStop and onDestroy.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.eltatec.meishi.data.RelationShip;
import com.eltatec.meishi.util.AboutDialog;
import com.eltatec.meishi.food.PraiseItemListener;
import com.eltatec.meishi.food.SimpleFoodAdapter;
import com.eltatec.meishi.gallery.FlingGallery;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.LoadMoreListener;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.StatusBarView;

import java.util.List;
import java.util.Map;

public class HotFoodUI extends Activity implements AdapterView.OnItemClickListener, 
		AdapterView.OnItemSelectedListener, PraiseItemListener, LoadMoreListener,
		RefreshListener {
    FlingGallery gallery;
    SimpleFoodAdapter foodAdapter;
    ProgressBar progressBar;
    StatusBarView statusBar;
    HotFoodChangeListener imageLoader;
    /**
     * While this is true, onLoadMore starts no new load task.
     */
    boolean loading = false;
    boolean loadFailed = false;
    /**
     * This is the page position shared with the load task, and reload sets it back to 0 so that
     * loading begins again from the start.
     */
    int page = 0;

	// Asks the server for the current user's praise status of a food; null when not logged in or on failure
	static List loadPraiseStatus(HotFoodUI ui, String foodId) {
		// The request is built on the session's own parameter map, with the fixed rid, the current
		// username and the food id added to it. The status_list entries are parsed as RelationShip
		// objects.
		if (CacheConfig.getInstance().isLoggedIn()) {
			ApiClient client = ((ClientApp) ui.getApplication()).getService();
			Map map = CacheConfig.getInstance().getParams();
			map.put("rid", "48");
			map.put("source_username", CacheConfig.getInstance().getUsername());
			map.put("food_id", foodId);
			ApiResponse response = client.postInquiry("/food-praisestatus.html", map);
			if (response != null && response.isSuccess()) {
				return response.parseList("status_list", new RelationShip());
			}
		}
		return null;
	}
    
    final void reload() {
		page = 0;
		loadFailed = false;
		// The adapter is emptied and invalidated before the new task runs, so the list does not
		// show old pages mixed with the fresh first page.
		foodAdapter.reset();
		foodAdapter.notifyDataSetInvalidated();
        new HotFoodLoadTask(this).execute();
	}

	/**
	 * This only sets the flag; reload is what clears it again.
	 */
	static void setLoadFailed(HotFoodUI ui) {
		ui.loadFailed = true;
	}
	
	final void bindImageLoader() {
		imageLoader.load(this);
	}

	static void showNetworkError(HotFoodUI ui) {
		// The dialog uses the parent activity as its context, so it needs this activity to be
		// hosted inside another activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(ui.getParent());
		builder.setTitle(ui.getString(R.string.warning));
		builder.setMessage(ui.getString(R.string.netunused));
		// Giving up asks MeiShiUI to set up its tabs again, while retrying reloads the list from
		// the first page.
		builder.setPositiveButton(ui.getString(R.string.giveup), new HotFoodGiveUpListener(ui));
		builder.setNegativeButton(ui.getString(R.string.tryagain), new HotFoodRetryListener(ui));
		builder.create();
		builder.show();
	}

	@Override
	public final void onItemPraiseStateChanged(int status) {
        // Status 1 shows the adding message, 3 shows the failure error, and 4 and 5 show the
        // praised and already-praised success messages. Any other value, such as 2, leaves the bar
        // unchanged.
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
    public final void onLoadMore() {
		if (!loading) {
			new HotFoodLoadTask(this).execute();
		}
	}
	
	@Override
	public final void onRefresh() {
		reload();
	}

	@Override
	public final void onItemPraised() {
		// After a praise, the adapter is redrawn so that the item shows its new state.
		foodAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.hotfood);
		statusBar = (StatusBarView) findViewById(R.id.statusBar);
		statusBar.setRefreshListener(this);
		progressBar = (ProgressBar) findViewById(R.id.foodprogressbar);
		foodAdapter = new SimpleFoodAdapter(this);
		foodAdapter.setLoadMoreListener(this);
		foodAdapter.setItemListener(this);
		imageLoader = new HotFoodChangeListener(this);
		gallery = (FlingGallery) findViewById(R.id.testgallery);
        gallery.setSlowAnimation();
        gallery.setSlack();
		// The gallery starts with no adapter, and onResume attaches foodAdapter once it holds
		// items.
		gallery.setAdapter((Adapter) null);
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
		foodAdapter.clearAllImages();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	}

	@Override
	public void onItemSelected(AdapterView parent, View view,
			int position, long id) {
		String message = "onItemSelected" + ":" + position;
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Refresh starts again from page 0, just like pulling to refresh through onRefresh.
		case R.id.flush:
			reload();
			break;
		case R.id.about:
			AboutDialog.show(this, this, true);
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
		super.onPause();
		// Unbinding here matches the bind in onResume, so the loader is attached only while the
		// screen is in the foreground.
		imageLoader.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindImageLoader();
		// With no items, the first page is loaded. Otherwise the items kept from before the pause
		// are shown again, and the gallery is reattached to the adapter.
		if(foodAdapter.getCount() == 0) {
			new HotFoodLoadTask(this).execute();
		} else {
			foodAdapter.notifyDataSetChanged();
			gallery.setAdapter(foodAdapter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Images are dropped whenever the screen is no longer visible, and they are dropped again
		// in onDestroy.
		foodAdapter.clearAllImages();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity are passed to the gallery, so swipes anywhere on the
		// screen move it.
		return gallery.onTouch(event);
	}
}
