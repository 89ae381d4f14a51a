/*
 * Shows nearby foods in a fling gallery and loads them page by page once a location fix is
 * available. Refresh, the options menu and the try-again dialog all lead to reloadFoods, which
 * clears paging state and calls locate. locate then either starts a NearbyFoodTask through
 * loadFoods, or shows a locating dialog that onLocation dismisses after it starts the load.
 * pageNum, loading and loadFailed are package-visible paging state, and loadMore fetches further
 * pages only after pageNum has moved past zero. Location updates start in onResume and stop in
 * onPause.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import com.eltatec.meishi.util.AboutDialog;
import com.eltatec.meishi.food.PraiseItemListener;
import com.eltatec.meishi.food.SimpleFoodAdapter;
import com.eltatec.meishi.gallery.FlingGallery;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.util.LocationCallback;
import com.eltatec.meishi.util.LocationHelper;
import com.eltatec.meishi.view.LoadMoreListener;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.StatusBarView;

public class NearbyFoodUI extends Activity
		implements
			AdapterView.OnItemClickListener,
			AdapterView.OnItemSelectedListener,
			LocationCallback,
			PraiseItemListener,
			LoadMoreListener,
			RefreshListener {
	FlingGallery gallery;
	ProgressBar foodProgressBar;
	StatusBarView statusBar;
	SimpleFoodAdapter foodAdapter;
	LocationHelper locationHelper;
	/**
	 * Set by locate and cleared by onLocation. The dialog is cancelable, so it may be non-null yet
	 * no longer showing, which is why onLocation checks isShowing.
	 */
	private ProgressDialog locateDialog = null;
	/**
	 * While this is false, an available location makes locate or onLocation start a load;
	 * reloadFoods sets it back to false so the next fix reloads.
	 */
	boolean locationReady = false;
	
	NearbyFoodEventListener imageLoader = null;
	boolean loading = false;
	boolean loadFailed = false;
	/**
	 * Zero means no page has been loaded yet: reloadFoods and onLocation reset it, and loadMore
	 * fetches nothing while it is zero.
	 */
	int pageNum = 0;

	/**
	 * reload all.
	 */
	final void reloadFoods() {
		// Resetting pageNum to zero also blocks loadMore until pageNum is advanced again for the
		// new result set.
		this.pageNum = 0;
		this.loadFailed = false;
		this.foodAdapter.reset();
		// Invalidating, rather than just notifying a change, tells the gallery the old items are
		// gone.
		this.foodAdapter.notifyDataSetInvalidated();

		// Clearing locationReady lets locate, or the next onLocation, start the load.
		this.locationReady = false;
		locate();
	}

	private void locate() {
		// With a fix already known the load starts at once; otherwise a cancelable progress dialog
		// and the status bar show the locating message until onLocation arrives.
		if (this.locationHelper.hasLocation()) {
			if (!this.locationReady) {
				// load now
				this.loadFoods();
			}
		} else {
			// The dialog is built on the parent activity rather than on this one, the same context
			// that showNetErrorDialog uses.
			locateDialog = ProgressDialog.show(this.getParent(), "",
					this.getString(R.string.locate), true);
			locateDialog.setCancelable(true);

			this.statusBar.showProgress(R.string.locate);
		}
	}

	@SuppressWarnings("deprecation")
	final void bindImageLoader() {
		this.imageLoader.load(this);
	}

	private void loadFoods() {
		// Skips starting another NearbyFoodTask while loading is set.
		if(!this.loading){
			new NearbyFoodTask(this).execute();	
		}
	}

	/**
	 * Shows the dialog offered when the network can not be used.
	 */
	final void showNetErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		builder.setTitle(this.getString(R.string.warning));
		builder.setMessage(this.getString(R.string.netunused));
		// Give up hands the activity to MeiShiUI.sendSetupTabs; try again calls reloadFoods and
		// then dismisses the dialog.
		builder.setPositiveButton(this.getString(R.string.giveup),
				new NearbyFoodGiveUpListener(this));
		builder.setNegativeButton(this.getString(R.string.tryagain),
				new NearbyFoodTryAgainListener(this));
		builder.create();
		builder.show();
	}

	/**
	 * Callback for location
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public final void onLocation(double latitude, double longitude) {
		// The coordinates are not read here; the fix only triggers the first page load and closes
		// the locating dialog.
		if (!this.locationReady) {
			// load now
			this.pageNum = 0;
			this.loadFoods();
		}
		if (locateDialog != null && locateDialog.isShowing()) {
			locateDialog.dismiss();
			locateDialog = null;
		}
	}

	public final void onItemPraiseStateChanged(final int state) {
		// Only states 1, 3, 4 and 5 update the status bar, as a progress, error or success
		// message; any other value is ignored.
		switch (state) {
			case 1 :
				this.statusBar.showProgress(R.string.addinglove);
				break;
			case 4 :
				this.statusBar.showSuccess(R.string.praisesuccess);
				break;
			case 5 :
				this.statusBar.showSuccess(R.string.repeatlove);
				break;
			case 3 :
				this.statusBar.showError(R.string.lovefailture);
				break;
		}
	}

	public final void onLoadMore() {
		// A further page is requested only once pageNum is above zero, so a load-more signal
		// before the first load is ignored.
		if(this.pageNum > 0){
			this.loadFoods();	
		}
	}
	
	@Override
	public final void onRefresh() {
		this.reloadFoods();
	} 
	
	public final void onItemPraised() {
		// Redraws the items so that changed item data is shown.
		this.foodAdapter.notifyDataSetChanged();

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		this.setContentView(R.layout.nearbyfood);
		
		this.statusBar = (StatusBarView) this.findViewById(R.id.statusBar);
		this.statusBar.setRefreshListener(this);
		this.foodProgressBar = (ProgressBar) findViewById(R.id.foodprogressbar);
		this.foodAdapter = new SimpleFoodAdapter(this);
		this.foodAdapter.setLoadMoreListener(this);
		this.foodAdapter.setItemListener(this);
		this.imageLoader = new NearbyFoodEventListener(this);
		this.locationHelper = new LocationHelper(this.getApplicationContext(), this);
		this.gallery = (FlingGallery) this.findViewById(R.id.foodgallery);
		this.gallery.setSlowAnimation();
		this.gallery.setSlack();
		// The gallery starts without items; onResume attaches foodAdapter when the adapter already
		// holds data.
		this.gallery.setAdapter((Adapter) null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.meishi_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Images held by the adapter are cleared on both stop and destroy.
		this.foodAdapter.clearAllImages();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		String.valueOf("onItemSelected:" + position);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.flush :
				this.reloadFoods();
				break;
			case R.id.about :
				AboutDialog.show(this, this, true);
				break;
			case R.id.appUpdate:
				MeiShiUI.sendStartUpdate(this);
				break;
			case R.id.quit :
				this.finish();
				break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.locationHelper.stopLocating();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// A set debug flag forces one full reload and is then cleared, so it fires only once.
		if (CacheConfig.getInstance().isDebug()) {
			this.reloadFoods();
			CacheConfig.getInstance().setDebug(false);
		}

		this.bindImageLoader();
		// An empty adapter starts a NearbyFoodTask directly. Otherwise the cached items are
		// redrawn and reattached to the gallery, which onCreate left without an adapter.
		if(this.foodAdapter.getCount() == 0){
			new NearbyFoodTask(this).execute();	
		}else{
			this.foodAdapter.notifyDataSetChanged();
			this.gallery.setAdapter(this.foodAdapter);
		}
		// locate either loads at once or shows the locating dialog; startLocating then begins the
		// updates that onPause stops.
		locate();

		this.locationHelper.startLocating();
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.foodAdapter.clearAllImages();
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Touch events that no child view consumed are passed to the gallery, and its return value
		// decides whether they count as handled.
		return this.gallery.onTouch(me);
    }
	
	
}
