/*
 * Lets the user choose a dish name for a restaurant and returns it to the caller. When a restid
 * extra is present, onCreate starts a FoodNameLoadTask against /food-inquire.html. The static
 * helpers build the rid 31 query, fill the suggestion list and show the retry dialog. Tapping a
 * suggestion copies it into the input, and the OK button returns the input text as foodname with
 * RESULT_OK.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.RefreshListener;
import com.eltatec.meishi.view.StatusBarView;

import java.util.List;
import java.util.Map;

public class GetFoodNameUI extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RefreshListener {
	private EditText foodNameInput;// 输入文字
	ListView foodNameList;
	StatusBarView statusBar;
	String restId;
	boolean retryPending;// 请求失败标识

	public GetFoodNameUI() {
		retryPending = false;
	}

	/** 把菜名显示到候选列表 **/
	static void showFoodNames(GetFoodNameUI ui, List<Food> foods) {
		// Names keep the order of the given list, and an empty list gives an empty adapter.
		int size = foods.size();
		String[] names = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = foods.get(i).getName();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ui,
				android.R.layout.simple_dropdown_item_1line, names);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		ui.foodNameList.setAdapter(adapter);
	}

	static Map buildQueryParams(GetFoodNameUI ui) {
		Map params = CacheConfig.getInstance().getParams();
		// Adds rid 31 and rest_id on top of the shared base parameters. onCreate and the retry
		// button start the query only when restId is set.
		params.put("rid", "31");
		params.put("rest_id", ui.restId);
		return params;
	}

	static void showNetErrorDialog(GetFoodNameUI ui) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ui);
		builder.setTitle(ui.getString(R.string.warning));
		builder.setMessage(ui.getString(R.string.netunused));
		builder.setPositiveButton(ui.getString(R.string.giveup), new FoodNameGiveUpListener(ui));
		builder.setNegativeButton(ui.getString(R.string.tryagain), new FoodNameRetryListener(ui));
		builder.create();
		builder.show();
	}

	@Override
	public final void onRefresh() {
	}

	@Override
	public void onClick(View v) {
		// Empty input returns nothing and keeps the screen open.
		Intent intent = new Intent();
		String foodname = foodNameInput.getText().toString();
		if ((foodname != null) && (!foodname.equals(""))) {
			intent.putExtra("foodname", foodname);
			setResult(RESULT_OK, intent);
			this.finish();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.getfoodname);
		Bundle bundle = getIntent().getExtras();
		// Without extras, restId stays null and no suggestions load, but the user can still type a
		// name.
		if (bundle != null) {
			restId = bundle.getString("restid");
		}
		foodNameInput = (EditText) findViewById(R.id.inputfoodname);
		foodNameList = (ListView) findViewById(R.id.foodnamelist);
		foodNameList.setOnItemClickListener(this);

		statusBar = (StatusBarView) findViewById(R.id.statusBar);
		statusBar.setRefreshListener(this);
		Button okButton = (Button) findViewById(R.id.foodnameok);
		okButton.setOnClickListener(this);
		if (restId != null) {
			new FoodNameLoadTask(this).execute(new String[] { "/food-inquire.html" });
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items are the strings that showFoodNames put into the adapter. Picking one only fills
		// the input, and the user still confirms with OK.
		String selected = (String) parent.getAdapter().getItem(position);
		foodNameInput.setText(selected);
	}
}
