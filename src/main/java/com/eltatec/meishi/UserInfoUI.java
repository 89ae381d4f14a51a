/*
 * Shows a user's profile and the foods they posted, with paging, praise feedback and a retry
 * dialog for network failures. onCreate takes the target either as a serialized User, which is
 * shown at once, or as a bare username, in which case LoadUserInfoTask fetches the profile; either
 * way, username then drives the paged food requests. The page counter and the loadFailed flag are
 * shared with the tasks through the static helpers: every request for parameters advances page,
 * and reload resets both and clears the adapter before fetching again. Bitmaps held by the adapter
 * are released in onStop and onDestroy, and picture loading is paused and resumed with the
 * activity.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.RelationShip;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.food.FoodViewClickListener;
import com.eltatec.meishi.food.PraiseCallback;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;

import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.user.UserInfoAdapter;
import com.eltatec.meishi.util.AboutDialog;
import com.eltatec.meishi.view.LoadMoreListener;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.SimpleScrollView;
import com.eltatec.meishi.view.StatusBarView;
import com.eltatec.meishi.view.VerticalListView;

import java.util.List;
import java.util.Map;

public class UserInfoUI extends Activity implements View.OnClickListener, PraiseCallback, FoodViewClickListener, LoadMoreListener, RefreshListener {
	
    VerticalListView listView;
    StatusBarView statusBar;
    private SimpleScrollView scrollView;
    private TextView titleText; 
	UserInfoAdapter userAdapter;
	UserInfoListener pictureLoader = null;
    /**
     * Shared singleton; it supplies the logged-in username for praise status queries.
     */
    CacheConfig session = CacheConfig.getInstance();
	/**
	 * Number of the last food page requested; 0 means none yet, because the parameter builder
	 * increments it before use.
	 */
	int page = 0;
	/**
	 * Set through the static helper when a food page fails to load, and cleared only by reload.
	 */
	boolean loadFailed = false;
	String username;
	
	/**
	 * Passes the whole User so the screen can render without a profile request.
	 */
	public static Intent intentForUser(Context context, User user) {
		
		Intent intent = new Intent(context, UserInfoUI.class);
		Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        
        return intent;
	}
	
	/**
	 * Passes only the name, so onCreate loads the profile from the server.
	 */
	public static Intent intentForUsername(Context context, String username) {
		
		Intent intent = new Intent(context, UserInfoUI.class);
		Bundle bundle = new Bundle();
        bundle.putString("username", username);
        intent.putExtras(bundle);
        
        return intent;
	}
	
	// Asks the server whether the current user has praised the given food.
	static List loadPraiseStatus(UserInfoUI ui, String foodId) {
		
		ApiClient service = ((ClientApp) ui.getApplication()).getService();
		Map params = CacheConfig.getInstance().getParams();
		params.put("rid", "48");
		// The source is the session's own user, not the profile shown, so the status describes
		// what the logged-in user has praised.
		params.put("source_username", ui.session.getUsername());
		params.put("food_id", foodId);
		ApiResponse response = service.postInquiry("/food-praisestatus.html", params);
		
		// A null response or any code other than one yields null rather than an empty list.
		return response != null && response.isCodeOne() ? response.parseList("status_list", new RelationShip()) : null;
	}
	
	final void reload() {
		
		// Resetting page to 0 makes the next parameter build ask for page 1 again.
		page = 0;
		loadFailed = false;
		userAdapter.clear();
		// Invalidating the data set drops the list's current views before the new data arrives.
		userAdapter.notifyDataSetInvalidated();
		new LoadUserInfoTask(this).execute(new String[] {"/user-info.html"});
		new LoadUserFoodTask(this).execute(new String[] {"/food-postedby.html"});
	}
	
	// Offers to give up or retry when the network is unavailable.
	static void showNetErrorDialog(UserInfoUI ui) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ui);
		builder.setTitle(ui.getString(R.string.warning));
		builder.setMessage(ui.getString(R.string.netunused));
		// The positive button closes the screen; the negative button reloads from page one.
		builder.setPositiveButton(ui.getString(R.string.giveup), new UserInfoGiveUpListener(ui));
		builder.setNegativeButton(ui.getString(R.string.tryagain), new UserInfoTryAgainListener(ui));
		builder.create();
		builder.show();
	}
	
	final void loadPicture() {
		
		// Relies on pictureLoader having been created in onCreate; onResume calls this after that
		// point.
		pictureLoader.load(this);
	}
	
	// Request parameters for the next page of the user's foods.
	static Map buildFoodPageParams(UserInfoUI ui) {
		
		Map params = CacheConfig.getInstance().getParams();
		params.put("rid", "32");
		params.put("target_username", ui.username);
		// Pre-increment: the first call sends page 1, the second page 2, and so on; every call
		// advances the counter, even if the request later fails.
		params.put("page", ++ui.page);
		
		return params;
	}
	
	static void markLoadFailed(UserInfoUI ui) {
		
		ui.loadFailed = true;
	}
	
	@Override
	public final void onLoadMore() {

		// Another page is requested only while the adapter reports more items; otherwise reaching
		// the end of the list does nothing.
		if (userAdapter.hasMore())
		    new LoadUserFoodTask(this).execute(new String[] {"/food-postedby.html"});
	}
	
	@Override
    public final void onPraiseDone() {
    
		userAdapter.notifyDataSetChanged();
    }
    
	@Override
    public final void onPraiseStateChanged(int state) {
    
        // Values not listed here, such as 2, leave the status bar unchanged.
        switch (state) {
        
        case 1:
        	statusBar.showProgress(R.string.addinglove);
            break;
        case 4:
            statusBar.showSuccess(R.string.praisesuccess);
            break;
        case 3:
        	statusBar.showError(R.string.lovefailture);
            break;
        case 5:
        	statusBar.showSuccess(R.string.repeatlove);
            break;
        }
    }
	
	@Override
	public final void onFoodClick(View view, Food food) {
		
		// Every view id falls to the default branch, so any click opens the food's detail screen.
		switch (view.getId()) {
		
		default:
			startActivity(FoodInfoUI.createIntent(this, food));
			break;
		}
	}

	@Override
	public final void onRefresh() {
	}

    @Override
    public void onClick(View v) {

		// The back button is the only view registered with this listener, so any click closes the
		// screen.
		finish();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.userinfo);
        
        userAdapter = new UserInfoAdapter(this);
		userAdapter.setFoodListener(this);
		userAdapter.setListener(this);
        pictureLoader = new UserInfoListener(this);
        titleText = (TextView) findViewById(R.id.title);
        scrollView = (SimpleScrollView) findViewById(R.id.simpleScrollView);
		scrollView.init();
        listView = (VerticalListView) findViewById(R.id.userInfoList);
        listView.setScrollView(scrollView);
	    listView.setAdapter(userAdapter);
	    statusBar = (StatusBarView) findViewById(R.id.statusBar);
        statusBar.setRefreshListener(this);
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);
        
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so this screen must be started
        // through one of the two factory methods.
        User user = (User) bundle.get("user");
        
        // A full User skips the network: the title, adapter and picture are filled in at once.
        if (user != null) {
        	
        	titleText.setText(user.getUsername());
            userAdapter.setUser(user);
            username = user.getUsername();
            pictureLoader.addTextWithCount(user.getPicture(), 1);
        }
        else {
        	
        	username = bundle.getString("username");
        	titleText.setText(username);
        	// Only the bare-name case fetches the profile during creation.
        	new LoadUserInfoTask(this).execute(new String[] {"/user-info.html"});
        }
        new LoadUserFoodTask(this).execute(new String[] {"/food-postedby.html"});
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		
		getMenuInflater().inflate(R.menu.foodinfo_menu, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	    // The adapter's bitmaps are released after the superclass has run its own teardown.
	    userAdapter.clearAllImages();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
		case R.id.back:
			finish();
			break;
        case R.id.flush:
            reload();
            break;
		case R.id.about:
            AboutDialog.show(this, this, false);
            break;
		}
		
		return true;
	}
	
	@Override
	protected void onPause() {
		
		// The null check keeps onPause from failing if pictureLoader was never created.
		if (pictureLoader != null)
		    pictureLoader.stop();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Resumes the picture loading that onPause paused, then asks the list to redraw its rows.
		loadPicture();
		userAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        // Bitmaps are released on every stop; when the user comes back, onResume's
        // notifyDataSetChanged redraws the rows.
        userAdapter.clearAllImages();
	}
}
