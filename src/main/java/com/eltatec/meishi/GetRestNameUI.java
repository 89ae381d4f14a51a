/*
 * Lets the user pick a restaurant and returns its name and id. Suggestions come from two tasks.
 * RestNameSearchTask runs when a location is already known, on each location update until one
 * search succeeds, and on the search button. RestNameKeywordTask runs on an editor action, against
 * /restaurant-inquire.html. showRestaurants fills the parallel names and ids arrays that list
 * clicks index into; the confirm button also takes a typed new name. Location tracking runs only
 * between onResume and onPause.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.util.LocationCallback;
import com.eltatec.meishi.util.LocationHelper;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.StatusBarView;

import java.util.List;

public class GetRestNameUI extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
		LocationCallback, RefreshListener {
	/**
	 * names and ids are parallel arrays: index i in both belongs to the restaurant at list
	 * position i.
	 */
	String[] names;// 候选餐馆名
	String[] ids;// 候选餐馆id
	private String selectedName;// 选中餐馆名
	private String selectedId;// 选中餐馆id
	ListView restNameList;// 候选餐馆列表
	EditText queryInput;// 餐馆名输入
	private Button confirmButton;// 提交选中餐馆名
	Button inquireButton;// 搜索餐馆名

	StatusBarView statusBar;
	LocationHelper locationTracker;
	boolean locationError;

	/**
	 * Read by the retry button: when true, the keyword search is rerun, otherwise the nearby
	 * search.
	 */
	boolean searchPending;

	public GetRestNameUI() {
		locationError = false;
		searchPending = false;
	}

	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(queryInput.getWindowToken(), 0);
	}

	/** 把餐馆名和id显示到候选列表 **/
	static void showRestaurants(GetRestNameUI ui, List<Restaurant> restaurants) {
		// Both arrays are replaced together, so a click never mixes positions from two different
		// result sets.
		int size = restaurants.size();
		ui.names = new String[size];
		ui.ids = new String[size];
		for (int i = 0; i < size; i++) {
			ui.names[i] = restaurants.get(i).getName();
			ui.ids[i] = restaurants.get(i).getId();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ui,
				android.R.layout.simple_dropdown_item_1line, ui.names);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		ui.restNameList.setAdapter(adapter);
	}

	private void loadNearbyRestaurants() {
		RestNameSearchTask searchTask = new RestNameSearchTask(this);
		searchTask.execute(new String[] {});
	}

	static void showNetErrorDialog(GetRestNameUI ui) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ui);
		builder.setTitle(ui.getString(R.string.warning));
		builder.setMessage(ui.getString(R.string.netunused));
		builder.setPositiveButton(ui.getString(R.string.giveup), new GetRestNameGiveUpListener(ui));
		builder.setNegativeButton(ui.getString(R.string.tryagain), new GetRestNameTryAgainListener(ui));
		builder.create();
		builder.show();
	}

	@Override
	public final void onLocation(double latitude, double longitude) {
		// Each location fix starts a fresh nearby search until one succeeds, and the coordinates
		// are not passed on here.
		loadNearbyRestaurants();
	}

	/** 搜索成功后停止定位，定位更新不再重新搜索 **/
	final void onSearchSucceeded() {
		locationTracker.stopLocating();
	}

	@Override
	public final void onRefresh() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnInquire:
			// A blank or whitespace-only query shows a toast and starts no search.
			if (queryInput.getText().toString().trim().length() == 0) {
				Toast.makeText(this, getString(R.string.emptyquerykey),
						Toast.LENGTH_LONG).show();
				break;
			}
			hideKeyboard();
			loadNearbyRestaurants();
			break;
		case R.id.restnameok:
			Intent intent = new Intent();
			// Empty input returns RESULT_CANCELED. Otherwise restname is the input text and restid
			// is the id of the last list pick, or null when the text no longer is that pick's name.
			if (!queryInput.getText().toString().equals(selectedName))
				selectedId = null;
			selectedName = queryInput.getText().toString();
			if ((selectedName != null) && (!selectedName.equals(""))) {
				intent.putExtra("restname", selectedName);
				intent.putExtra("restid", selectedId);
				setResult(RESULT_OK, intent);
			} else
				setResult(RESULT_CANCELED, intent);
			this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.getrestname);

		queryInput = (EditText) findViewById(R.id.txtRestName);
		queryInput.setOnEditorActionListener(this);
		restNameList = (ListView) findViewById(R.id.restnameSpinner);
		restNameList.setOnItemClickListener(this);
		restNameList.setFocusable(true);
		restNameList.setFocusableInTouchMode(true);

		statusBar = (StatusBarView) findViewById(R.id.statusBar);
		statusBar.setRefreshListener(this);
		confirmButton = (Button) findViewById(R.id.restnameok);
		confirmButton.setOnClickListener(this);
		inquireButton = (Button) findViewById(R.id.btnInquire);
		inquireButton.setOnClickListener(this);
		inquireButton.setFocusable(true);
		inquireButton.setFocusableInTouchMode(true);
		// Moves focus to the search button on touch. Returning false lets the click still reach
		// onClick.
		inquireButton.setOnTouchListener(new View.OnTouchListener() {
			public final boolean onTouch(View view, MotionEvent motionevent) {
				inquireButton.requestFocus();
				return false;
			}
		});

		locationTracker = new LocationHelper(this, this);
		// If a location is already known, the search starts at once instead of waiting for
		// onLocation.
		if (locationTracker.hasLocation()) {
			RestNameSearchTask searchTask = new RestNameSearchTask(this);
			searchTask.execute(new String[] {});
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Any editor action starts a keyword search, even with empty text. Returning false leaves
		// the default editor handling in place.
		RestNameKeywordTask keywordTask = new RestNameKeywordTask(this);
		keywordTask.execute(new String[] { "/restaurant-inquire.html" });
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes names and ids directly, matching the adapter that showRestaurants
		// built.
		queryInput.setText(names[position]);
		selectedName = names[position];
		selectedId = ids[position];
		hideKeyboard();
		confirmButton.setEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop while paused and restart in onResume.
		locationTracker.stopLocating();
	}

	protected void onResume() {
		super.onResume();
		locationTracker.startLocating();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The list takes focus on start, ahead of the text input.
		restNameList.requestFocus();
	}

}
