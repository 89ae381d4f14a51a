/*
 * Shows a paged list of the restaurants linked to a target user name passed in the intent.
 * loadNextPage starts a LoveRestTask unless loading is set, and showRestaurants appends each
 * non-empty result, queues its pictures and starts image loading. reload sets page back to 0 and
 * empties the adapter before fetching again. Images are cleared on stop and destroy, image loading
 * stops on pause, and resume loads the images again.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.eltatec.meishi.data.RestPraiseStatus;
import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.restaurant.PraiseListener;
import com.eltatec.meishi.restaurant.RestaurantAdapter;
import com.eltatec.meishi.restaurant.RestaurantListener;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.util.AboutDialog;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.SimpleScrollView;
import com.eltatec.meishi.view.StatusBarView;
import com.eltatec.meishi.view.VerticalListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoveRestUI
		extends
			Activity
		implements
			View.OnClickListener,
			PraiseListener,
			RestaurantListener,
			RefreshListener {

	VerticalListView listView;
	private SimpleScrollView scrollView;
	StatusBarView statusBar;
	String targetUserName;
	
	/**
	 * The key must match the one onCreate reads.
	 */
	public static Intent createIntent(Context from, String targetUserName) {
		Intent intent = new Intent(from, LoveRestUI.class);
		Bundle bundle = new Bundle();
		bundle.putString("targetUserName", targetUserName);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Adds request id 74, the cached user name and the restaurant id to the params map from
	 * CacheConfig. Returns the parsed "status_list" on success, and null when there is no response
	 * or it is not a success.
	 */
	static List requestPraiseStatus(LoveRestUI loveRestUi, String restId) {
		ApiClient client = ((ClientApp) loveRestUi.getApplication()).getService();
		Map params = CacheConfig.getInstance().getParams();
		params.put("rid", "74");
		params.put("source_username", CacheConfig.getInstance().getUsername());
		params.put("rest_id", restId);
		ApiResponse response = client.postInquiry("/restaurant-praisestatus.html", params);
		return response != null && response.isSuccess() ? response.parseList("status_list", new RestPraiseStatus()) : null;
	}

	/**
	 * A null or empty list changes nothing. Otherwise each restaurant's picture is queued before
	 * loadImages runs.
	 */
	static void showRestaurants(LoveRestUI loveRestUi, List list) {
		if (list != null && !list.isEmpty()) {
			loveRestUi.adapter.addRestaurants(list);
			loveRestUi.adapter.notifyDataSetChanged();
			for (Restaurant restaurant : (List<Restaurant>) list) {
				loveRestUi.imageLoader.addText(restaurant.getPicture());
			}
			loveRestUi.loadImages();
		}
	}

	/**
	 * Increments page before sending it, so the first call after reload asks for page 1, then 2,
	 * and so on, ten items each. targetUserName is null if the intent lacked it.
	 */
	static Map buildPageParams(LoveRestUI loveRestUi) {
		Map params = new HashMap();
		params.put("rid", "72");
		params.put("target_username", loveRestUi.targetUserName);
		params.put("capacity", "10");
		params.put("page", ++loveRestUi.page);
		params.put("version", CacheConfig.getInstance().getAppVersion());
		return params;
	}

	static void showRetryDialog(LoveRestUI loveRestUi) {
		AlertDialog.Builder alert = new AlertDialog.Builder(loveRestUi);
		alert.setTitle(loveRestUi.getString(R.string.warning));
		alert.setMessage(loveRestUi.getString(R.string.netunused));
		alert.setPositiveButton(loveRestUi.getString(R.string.giveup), new LoveRestGiveUpListener(loveRestUi));
		alert.setNegativeButton(loveRestUi.getString(R.string.tryagain), new LoveRestTryAgainListener(loveRestUi));
		alert.create();
		alert.show();
	}
	
	LoveRestEventListener imageLoader = null;

	private LoveRestLoadMoreListener pageListener = new LoveRestLoadMoreListener(this);

	RestaurantAdapter adapter;
	boolean loading = false;
	boolean noMore = false;

	int page = 0;

	/**
	 * Sets page to 0 before loadNextPage, so the next request starts again from page 1.
	 */
	void reload(){		
		page = 0;
		adapter.reset();
		adapter.notifyDataSetInvalidated();
		loadNextPage();
	}
	
	void loadImages() {
		imageLoader.load(this);
	}
	
    /**
     * While loading is true the call is dropped; nothing is queued for later.
     */
    void loadNextPage() {
    	if(!loading){
    		LoveRestTask task = new LoveRestTask(LoveRestUI.this);
			task.execute(new String[]{});
    	}
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.loverestlist);

    	Bundle sBundle = getIntent().getExtras();
    	// Without extras or the key, targetUserName stays null.
    	if (sBundle != null) {
	    	if (sBundle.containsKey("targetUserName")) {
	    		targetUserName = sBundle.getString("targetUserName");
	    	}
    	}
        
        Button backButton = (Button) this.findViewById(R.id.back);
        backButton.setOnClickListener(this);

        scrollView = (SimpleScrollView) this.findViewById(R.id.simpleScrollView);
        scrollView.init();
        listView = (VerticalListView) this.findViewById(R.id.restlistview);
        
       listView.setScrollView(scrollView);
        statusBar = (StatusBarView) this.findViewById(R.id.statusBar);
        statusBar.setRefreshListener(this);
		imageLoader = new LoveRestEventListener(this);
        
        adapter = new RestaurantAdapter(this);
        adapter.setRestaurantListener(this);
        adapter.setLoadingListener(pageListener);
        
        listView.setAdapter(adapter);
        loadNextPage();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	adapter.clearAllImages();
    	
    }
    
    @Override
    protected void onStop() {
		super.onStop();
		// Images are cleared on stop as well as on destroy, so onResume has to load them again.
		adapter.clearAllImages();
	}

	@Override
    protected void onPause() {
    	// Loading is stopped before the activity pauses.
    	if(imageLoader != null){
			imageLoader.stop();
		}
		super.onPause();
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reloads pictures that onStop cleared and redraws the list.
    	loadImages();
    	adapter.notifyDataSetChanged();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.foodinfo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The menu handler returns true for every item, including ids it ignores.
    	switch(item.getItemId()){
        case R.id.back:
        	finish();
        	break;
        case R.id.about:
        	AboutDialog.show(this, this, false);
            break;
        case R.id.flush:
        	reload();
        	break;
         default:
        }
        return true;
    }

	@Override
	public void updateStatus(int status) {
		// 1 shows progress, 3 an error, 4 and 5 messages; any other code, such as 2, is ignored.
		switch(status){
		case 1:statusBar.showProgress(R.string.addinglove);break;
		case 3:statusBar.showError(R.string.lovefailture);break;
		case 4:
			statusBar.showMessage(R.string.praisesuccess);
			break;
		case 5:statusBar.showMessage(R.string.repeatlove);break;
		}
	}

	@Override
	public final void onRefresh() {
		reload();
	}

	@Override
	public final void refresh() {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		// In the code shown, only the back button registers this listener, so any click finishes
		// the screen.
		finish();
	}
	
}
