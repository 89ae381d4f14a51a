/*
 * Shows a search screen of category grids filled from string-array resources, plus a keyword box,
 * a distance grid and a bd grid. Taps on these set the shared search conditions tag, bd and
 * distance, and most taps run the search at once. search() packs the trimmed keyword and those
 * three fields into an intent for FoodListUI, or shows a toast when all four are empty. A bd tap
 * at or beyond previewCount opens a dialog grid holding the whole bd list. Clicks in that dialog
 * come back through onItemClick, and dialogSourceId decides which condition they fill. Picking a
 * tag clears bd, and picking a bd clears both tag and distance, so those conditions never combine.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltatec.meishi.util.AboutDialog;
import com.eltatec.meishi.food.TextAdapter;

import java.util.Arrays;

public class SearchUI extends Activity implements OnClickListener,
		OnItemClickListener {

	/**
	 * All of these grids report item clicks to this activity, and onItemClick tells them apart by
	 * their view id.
	 */
	private GridView chickGrid, porkGrid, fishGrid, vegetableGrid, bdGrid;
	private GridView distanceGrid;
	private GridView noodleGrid;
	private GridView soupGrid;
	private GridView dessertGrid;
	/**
	 * Grid inside the full-list dialog, rebuilt each time the dialog is opened.
	 */
	private GridView searchGrid;
	private EditText keyEdit;
	private TextView distanceText;

	/**
	 * Holds the id of the grid that opened the full-list dialog, so a later searchgrid click knows
	 * whether to fill tag or bd.
	 */
	private int dialogSourceId;
	/**
	 * The dialog being shown, or null when none is open; it is cleared after a searchgrid click
	 * dismisses it.
	 */
	private AlertDialog dialog = null;
	/**
	 * Distance label without its last character, or null when no distance is chosen; null counts
	 * as an empty condition in search().
	 */
	private String distance;

	// Selected tag and bd entry used as search conditions.
	private String tag = null, bd = null;
	/**
	 * Positions in the bd grid below this value search directly; any higher position opens the
	 * full list. The value is also handed to the bd TextAdapter.
	 */
	private int previewCount = 11;
	private int columns = 3;

	/**
	 * Reads the keyword at call time, so typed text combines with whatever tag, bd or distance is
	 * currently set.
	 */
	private void search() {
		String key = keyEdit.getText().toString().trim();
		// A keyword of only spaces trims to "" and counts as empty, so with no other condition the
		// user sees the searchcondition toast and nothing is started.
		if (key.length() == 0 && tag == null && bd == null && distance == null) {
			Toast.makeText(this, getString(R.string.searchcondition),
					Toast.LENGTH_LONG).show();
		} else {
			Intent it = new Intent(this, FoodListUI.class);
			Bundle bundle = new Bundle();
			// FoodListUI receives mode 3 and every condition; unset conditions travel as null
			// values rather than being left out.
			bundle.putInt("do", 3);
			bundle.putString("key", key);
			bundle.putString("tag", tag);
			bundle.putString("bd", bd);
			bundle.putString("distance", distance);
			it.putExtras(bundle);
			startActivity(it);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ok:
			search();
			break;
		case R.id.chickimg:
			break;
		case R.id.bdimg:
			break;
		case R.id.distanceimg:
			// Tapping the distance image is the only way to drop the distance condition without
			// picking a tag-free bd.
			distanceText.setText(null);
			distance = null;
			break;
		default:
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, which the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.search);
		chickGrid = (GridView) (findViewById(R.id.chickparent));
		chickGrid.setOnItemClickListener(this);
		bdGrid = (GridView) (findViewById(R.id.bdparent));
		bdGrid.setOnItemClickListener(this);
		distanceGrid = (GridView) (findViewById(R.id.distanceparent));
		distanceGrid.setOnItemClickListener(this);
		porkGrid = (GridView) (findViewById(R.id.porkparent));
		porkGrid.setOnItemClickListener(this);
		soupGrid = (GridView) (findViewById(R.id.soupparent));
		soupGrid.setOnItemClickListener(this);
		fishGrid = (GridView) (findViewById(R.id.fishparent));
		fishGrid.setOnItemClickListener(this);
		vegetableGrid = (GridView) (findViewById(R.id.vegetableparent));
		vegetableGrid.setOnItemClickListener(this);
		dessertGrid = (GridView) (findViewById(R.id.dessertparent));
		dessertGrid.setOnItemClickListener(this);
		noodleGrid = (GridView) (findViewById(R.id.noodleparent));
		noodleGrid.setOnItemClickListener(this);
		ImageView iv = (ImageView) findViewById(R.id.chickimg);
		iv.setOnClickListener(this);
		iv = (ImageView) findViewById(R.id.bdimg);
		iv.setOnClickListener(this);
		iv = (ImageView) findViewById(R.id.distanceimg);
		iv.setOnClickListener(this);

		keyEdit = (EditText) findViewById(R.id.key);
		distanceText = (TextView) findViewById(R.id.distanceTxt);

		Button btn = (Button) findViewById(R.id.ok);
		btn.setOnClickListener(this);

		// chick block
		String[] array = getResources().getStringArray(R.array.chick);
		// Category grids use the adapter's basic constructor; only the bd grid is given
		// previewCount and columns.
		TextAdapter txtAdp = new TextAdapter(this, Arrays.asList(array));
		chickGrid.setAdapter(txtAdp);

		// bd block
		String[] bd = getResources().getStringArray(R.array.bd);
		txtAdp = new TextAdapter(this, Arrays.asList(bd), previewCount, columns);
		bdGrid.setAdapter(txtAdp);

		// distance block
		String[] distanceArray = getResources().getStringArray(R.array.distance);
		txtAdp = new TextAdapter(this, Arrays.asList(distanceArray));
		distanceGrid.setAdapter(txtAdp);

		// pork block
		String[] pigarray = getResources().getStringArray(R.array.pork);
		txtAdp = new TextAdapter(this, Arrays.asList(pigarray));
		porkGrid.setAdapter(txtAdp);

		// soup block
		String[] soup = getResources().getStringArray(R.array.soup);
		txtAdp = new TextAdapter(this, Arrays.asList(soup));
		soupGrid.setAdapter(txtAdp);

		String[] fishArray = getResources().getStringArray(R.array.fish);
		txtAdp = new TextAdapter(this, Arrays.asList(fishArray));
		fishGrid.setAdapter(txtAdp);

		String[] veArray = getResources().getStringArray(R.array.vegetable);
		txtAdp = new TextAdapter(this, Arrays.asList(veArray));
		vegetableGrid.setAdapter(txtAdp);

		String[] dessertArray = getResources().getStringArray(R.array.dessert);
		txtAdp = new TextAdapter(this, Arrays.asList(dessertArray));
		dessertGrid.setAdapter(txtAdp);
		String[] noodleArray = getResources().getStringArray(R.array.noodle);
		txtAdp = new TextAdapter(this, Arrays.asList(noodleArray));
		noodleGrid.setAdapter(txtAdp);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.meishi_search_menu, menu);
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		switch (parent.getId()) {
		case R.id.chickparent:
		case R.id.porkparent:
		case R.id.fishparent:
		case R.id.vegetableparent:
		case R.id.noodleparent:
		case R.id.soupparent:
		case R.id.dessertparent:
			// The clicked item's text becomes the tag, and bd is cleared. Distance and keyword are
			// kept, so one tap searches by tag plus any chosen distance.
			tag = parent.getAdapter().getItem(position)
					.toString();
			bd = null;
			search();
			break;
		case R.id.distanceparent:
			String disStr = parent.getAdapter().getItem(
					position).toString();
			distanceText.setText(disStr);
			// Drops the label's last character; a label such as "500m" gives distance "500".
			distance = disStr.substring(0, disStr.length() - 1);
			// Choosing a distance only records it and does not search. It clears bd but keeps tag.
			bd = null;
			break;
		case R.id.bdparent:
			// A preview position searches by bd alone, with tag and distance cleared, label
			// included.
			if (position < previewCount) {
				bd = parent.getAdapter().getItem(position)
						.toString();
				distanceText.setText(null);
				distance = null;
				tag = null;
				search();
			} else {
				// Past the preview, the whole bd list is shown in a dialog whose clicks arrive as
				// case R.id.searchgrid.
				dialogSourceId = R.id.bdparent;
				dialog = null;
				View v = LayoutInflater.from(this).inflate(
						R.layout.searchdialog, null);
				searchGrid = (GridView) (v.findViewById(R.id.searchgrid));
				searchGrid.setBackgroundResource(R.color.background_editor);
				searchGrid.setOnItemClickListener(this);
				// bd block
				String[] bd = getResources().getStringArray(R.array.bd);
				// Integer.MAX_VALUE is passed as the count so the dialog adapter gets no preview
				// limit.
				TextAdapter txtAdp = new TextAdapter(this, Arrays.asList(bd),
						Integer.MAX_VALUE, columns);
				searchGrid.setAdapter(txtAdp);
				// The dialog is built on the parent activity, the one embedding this screen, not
				// on this activity.
				dialog = new AlertDialog.Builder(getParent()).setView(v)
						.create();
				dialog.show();
			}
			break;
		case R.id.searchgrid:
			// Only bdparent ever sets dialogSourceId in this class, so the bd branch is the one
			// that normally runs.
			if (dialogSourceId == R.id.chickparent) {
				tag = parent.getAdapter().getItem(position)
						.toString();
				bd = null;
				search();
			} else if (dialogSourceId == R.id.bdparent) {
				bd = parent.getAdapter().getItem(position)
						.toString();
				tag = null;
				distanceText.setText(null);
				distance = null;
				search();
			}
			// The dialog is dismissed whichever branch ran, and the reference is dropped so the
			// next dialog starts fresh.
			dialog.dismiss();
			dialog = null;
		default:
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.appUpdate:
			MeiShiUI.sendStartUpdate(this);
			break;
		case R.id.about:
			AboutDialog.show(this, this, true);
			break;
		case R.id.quit:
			finish();
			break;
		default:
		}

		// Every menu id, known or not, is reported as handled.
		return true;
	}

}
