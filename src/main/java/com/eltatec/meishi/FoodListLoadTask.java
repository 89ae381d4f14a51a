/*
 * Loads the next page of food for FoodListUI and hands the result to the screen. In nearby mode it
 * reads praised food from the local database near the last known location. Otherwise it posts the
 * UI's parameter map with an advanced page number. It then tags each food with its praise status
 * and stores newly praised food locally. The result code, total count and network-error flag are
 * left on the UI so that onPostExecute can choose a message. onPreExecute sets the loading flag,
 * and onPostExecute and onCancelled clear it.
 */
package com.eltatec.meishi;

import android.content.Intent;
import android.os.AsyncTask;

import com.baidu.location.BDLocation;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.RelationShip;
import com.eltatec.meishi.util.Logger;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class FoodListLoadTask extends AsyncTask {
	final FoodListUI foodListUI;

	FoodListLoadTask(FoodListUI ui) {
		super();
		foodListUI = ui;
	}

	/**
	 * params[0] is the server path; returns the foods, or null when the request fails or the
	 * server reports no success.
	 */
	private List loadFoodList(String[] params) {
		Intent intent = foodListUI.getIntent();
		// Nearby mode reads the locally stored praised food; on a database error it falls back to the server
		if (intent != null && intent.getBooleanExtra("_NEAR_FOOD", false)) {
			DatabaseHelper dbHelper = new DatabaseHelper(foodListUI);
			try {
				BDLocation location = foodListUI.locator.getLastLocation();
				return dbHelper.getNotifiedPraisedFood(location.getLatitude(), location.getLongitude(), true);
			} catch (SQLException e) {
				Logger.error(e.getMessage(), e);
			}
		}
		ApiClient client = ((ClientApp) foodListUI.getApplication()).getService();
		Map param = foodListUI.params;
		// The page counter moves forward before the request, whatever the outcome: a pageIndex of
		// 0 requests page 1 and leaves pageIndex at 1.
		int page = foodListUI.pageIndex + 1;
		foodListUI.pageIndex = page;
		param.put("page", page);
		// param is the same map as foodListUI.params, so the page number put above travels with
		// this request.
		ApiResponse response = client.postInquiry(params[0], foodListUI.params);
		StringBuffer foodIds = new StringBuffer();
		List foods;
		if (response != null) {
			foodListUI.resultCode = response.getInt("code");
			if (response.isSuccess()) {
				foods = response.parseList("food_list", new Food());
				if (foods != null) {
					// Joins the ids with commas, for example ids 5, 9 and 12 give "5,9,12", for
					// one praise status lookup.
					for (Iterator iter = foods.iterator(); iter.hasNext();) {
						foodIds.append(((Food) iter.next()).getId());
						if (iter.hasNext())
							foodIds.append(",");
					}

					DatabaseHelper dbHelper = new DatabaseHelper(foodListUI);
					// Statuses are matched to foods by position, so entry j must describe food j
					// and the list must not be longer than foods.
					List relShips = foodListUI.loadPraiseStatus(foodIds.toString());
					if (relShips != null) {
						int size = relShips.size();
						for (int j = 0; j < size; j++) {
							Food food = (Food) foods.get(j);
							food.setRelationShip(((RelationShip) relShips.get(j)).getStatus());
							food.setLastTime(System.currentTimeMillis());
							try {
								// A food is inserted only when it is not stored yet and its status
								// is "1", so loading the same page again adds no duplicate rows.
								if (dbHelper.getFood(food.getId()) == null && ((RelationShip) relShips.get(j)).getStatus().equals("1"))
									dbHelper.getLoveFoodDao().create(food);
							} catch (SQLException e) {
								Logger.error(e.getMessage(), e);
							}
						}
					}
				}
				// The total count is read on every successful response, including one whose food
				// list could not be parsed.
				foodListUI.resultCount = response.getInt("count");
				foodListUI.adapter.setTotalCount(foodListUI.resultCount);
			} else {
				foods = null;
			}
		} else {
			// Flags the UI so that onPostExecute takes the network-error branch before it checks
			// any result code.
			foodListUI.markNetError();
			publishProgress(new String[] { foodListUI.getString(R.string.inqfailed) });
			foods = null;
		}
		return foods;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Passes only the first argument on, as the server path.
		return loadFoodList(new String[] { (String) params[0] });
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		// A cancelled AsyncTask does not run onPostExecute, so the loading flag must be cleared
		// here as well.
		foodListUI.loading = false;
	}

	@Override
	protected final void onPostExecute(Object rawData) {
		List data = (List) rawData;
		if (data != null) {
			foodListUI.statusBar.showSuccess(R.string.inquiresuccess);
			foodListUI.appendFoods(data);
		}
		else if (foodListUI.netError) {
			foodListUI.showNetworkErrorDialog();
		}
		else if (foodListUI.resultCode == 2) {
			foodListUI.statusBar.showWarning(R.string.inquirefailture);
		} else if (foodListUI.resultCode == 1001) {
			foodListUI.statusBar.showError(R.string.paramwrong);
		} else {
			foodListUI.finishIfEmpty();
		}
		foodListUI.loading = false;
	}

	@Override
	protected final void onPreExecute() {
		foodListUI.loading = true;
		foodListUI.statusBar.showProgress(R.string.inquireingfood);
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
	}
}
