/*
 * Shows a user's profile and shared foods in a vertical list inside a scroll view. onCreate and
 * reload start a PersonInfoTask on "/user-info.html". showUser turns the response into a User,
 * binds it to personAdapter, binds personLoader again and starts the first LoadSharedFoodTask
 * page. Paging goes through onLoadMore and LoadSharedFoodTask while the adapter reports more
 * items. Refresh, the menu, the try-again dialog and a successful edit all return to reload.
 * personLoader is bound on resume and stopped on pause, and adapter images are cleared on stop
 * and destroy.
 */
package com.eltatec.meishi;

import android.app.AlertDialog;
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

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.eltatec.meishi.util.AboutDialog;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.food.FoodViewClickListener;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.person.PersonInfoAdapter;
import com.eltatec.meishi.person.PersonInfoCallback;
import com.eltatec.meishi.view.LoadMoreListener;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.SimpleScrollView;
import com.eltatec.meishi.view.StatusBarView;
import com.eltatec.meishi.view.VerticalListView;

public class PersonInfoUI extends OrmLiteBaseActivity
		implements
			View.OnClickListener,
			FoodViewClickListener,
			PersonInfoCallback,
			LoadMoreListener,
			RefreshListener {
	VerticalListView foodList;
	StatusBarView statusBar;
	private TextView titleView;
	PersonInfoAdapter personAdapter;
	private SimpleScrollView scrollView;
	User user;
	PersonInfoEventListener personLoader = null;
	CacheConfig session = CacheConfig.getInstance();
	int pageNum = 0;
	boolean loadFailed = false;

	/**
	 * Shows the user read from the server response.
	 */
	final void showUser(final ApiResponse response) {
		// Each call replaces user with a new object, filled field by field from the response's
		// string values; editInfo later passes this object to the edit screen.
		this.user = new User();
		this.user.setUsername(response.getString("username"));
		this.user.setNickname(response.getString("nickname"));
		this.user.setFanNum(response.getString("fan_num"));
		this.user.setFollowNum(response.getString("follow_num"));
		this.user.setRestPraiseNum(response.getString("rest_praised_num"));
		this.user.setFoodPraiseNum(response.getString("food_praised_num"));
		this.user.setPicture(response.getString("picture"));
		this.user.setEmail(response.getString("email"));
		this.user.setMobile(response.getString("mobile"));
		this.user.setMood(response.getString("mood"));
		// The picture is requested through personLoader before the adapter is refreshed.
		// bindLoader then calls personLoader.load with this activity, as onResume also does.
		this.personLoader.addTextWithCount(response.getString("picture"), 1);
		this.personAdapter.bindUser(this.user);
		this.personAdapter.notifyDataSetChanged();
		this.bindLoader();
		this.statusBar.showSuccess(R.string.inquiresuccess);
		new LoadSharedFoodTask(this).execute();
	}

	/**
	 * Shows the dialog offered when the network can not be used.
	 */
	final void showNetErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.warning));
		builder.setMessage(this.getString(R.string.netunused));
		builder.setPositiveButton(this.getString(R.string.giveup),
				new PersonInfoGiveUpListener(this));
		builder.setNegativeButton(this.getString(R.string.tryagain),
				new PersonInfoTryAgainListener(this));
		builder.create();
		builder.show();
	}

	final void reload() {
		this.pageNum = 0;
		this.loadFailed = false;
		// Clears the food list and the bound user and invalidates the adapter so the old profile
		// disappears, then fetches the profile again with pageNum back at zero.
		this.personAdapter.clear();
		this.personAdapter.bindUser(null);
		this.personAdapter.notifyDataSetInvalidated();
		new PersonInfoTask(this).execute("/user-info.html");
	}

	@SuppressWarnings("deprecation")
	final void bindLoader() {
		this.personLoader.load(this);
	}

	public final void onPositionChanged(int state) {
		// State 1 is reported as success in both the status bar and a long toast; every other
		// state is reported as a failure.
		switch (state) {
			case 1 :
				this.statusBar.showSuccess(R.string.bindsuccess);
				Toast.makeText(this, R.string.bindsuccess, Toast.LENGTH_LONG)
				.show();
				break;
			default :
				this.statusBar.showError(R.string.bindfailture);
		}
	}

	public final void onFoodClick(final View target, Food food) {
		this.startActivity(
				FoodInfoUI.createIntent(this, food));
	}

	public final void onLoadMore() {
		// Further shared foods are fetched only while the adapter reports that more exist.
		if(this.personAdapter.hasMore()){
			new LoadSharedFoodTask(this).execute();	
		}
	}
	
	@Override
	public final void onRefresh() {
		this.reload();
	}

	/**
	 * opens the page for editing the user info.
	 */
	@Override
	public final void editInfo() {
		// Request code 1 is the value onActivityResult checks before it reloads after an edit.
		this.startActivityForResult(
				ResetPersonInfoUI.createIntent(this, this.user), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		new StringBuilder(String.valueOf(requestCode)).append("/")
				.append(resultCode).append("/").append(data).toString();
		// Only RESULT_OK with request code 1 reloads; a cancelled edit leaves the shown profile as
		// it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1 : // modify
					this.reload();
					break;
				
			}
		}
	}

	public void onClick(final View v) {
		// In onCreate only the back button is given this listener, and every click it delivers
		// hands the activity to MeiShiUI.sendSetupTabs.
		MeiShiUI.sendSetupTabs(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		this.setContentView(R.layout.personinfo);
		
		DatabaseHelper dbHelper = (DatabaseHelper) this.getHelper();
		
		this.statusBar = (StatusBarView) this.findViewById(R.id.statusBar);
		this.statusBar.setRefreshListener(this);
		
		this.scrollView = (SimpleScrollView) this.findViewById(R.id.simpleScrollView);
		// The scroll view is initialised before the list is linked to it.
		this.scrollView.init();
		this.foodList = (VerticalListView) this.findViewById(R.id.foodlist);
		this.foodList.setScrollView(this.scrollView);
		
		this.titleView = (TextView) this.findViewById(R.id.title);
		// The title shows the cached username before the profile response arrives.
		this.titleView.setText(CacheConfig.getInstance().getUsername());

		final Button backBtn = (Button) this.findViewById(R.id.back);
		backBtn.setOnClickListener(this);

		this.personAdapter = new PersonInfoAdapter(this);
		// The adapter calls back into this activity for several roles, so food clicks, editInfo
		// and onLoadMore all arrive here.
		this.personAdapter.setListener(this);
		this.personAdapter.setFoodClickListener(this);
		this.personAdapter.setLoadMoreListener(this);
		// The ORMLite helper taken above is handed to the adapter.
		this.personAdapter.setDbHelper(dbHelper);
		this.foodList.setAdapter(this.personAdapter);
		this.personLoader = new PersonInfoEventListener(this);
		// The first profile fetch starts as soon as the views and adapter are wired.
		new PersonInfoTask(this).execute("/user-info.html");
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
		this.personAdapter.clearAllImages();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.flush :
				this.reload();
				break;
			case R.id.about :
				AboutDialog.show(this, this, false);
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
		if (this.personLoader != null) {
			// The loader is stopped before super.onPause and bound again in onResume.
			this.personLoader.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.bindLoader();
		// Redraws the list on return, for example after onStop has cleared the adapter images.
		this.personAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.personAdapter.clearAllImages();
	}

}
