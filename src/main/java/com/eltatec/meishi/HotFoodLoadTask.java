/*
 * Loads the next page of ten hot foods for HotFoodUI's gallery. It queues each food's pictures
 * with the image loader and tags each food with its praise status. Newly praised food is stored in
 * the local database. onPreExecute clears the first-run preference, shows the progress bar and
 * sets the loading flag. onPostExecute adds only foods that are not already in the adapter,
 * rebinds the gallery, and always hides the progress bar and clears the loading flag.
 */
package com.eltatec.meishi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.data.Food;
import com.eltatec.meishi.data.RelationShip;
import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.params.CacheConfig;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class HotFoodLoadTask extends AsyncTask {
	final HotFoodUI hotFoodUI;

	HotFoodLoadTask(HotFoodUI ui) {
		super();
		hotFoodUI = ui;
	}

	private List loadHotFoods() {
		ApiClient client = ((ClientApp) hotFoodUI.getApplication()).getService();
		Map param = CacheConfig.getInstance().getParams();
		param.put("rid", "34");
		param.put("capacity", "10");
		// The page advances before the request, whatever the outcome: page 2 requests page 3 and
		// leaves the field at 3.
		int page = hotFoodUI.page + 1;
		hotFoodUI.page = page;
		param.put("page", page);
		ApiResponse response = client.postInquiry("/food-hots.html", param);
		List data = null;
		if (response != null && response.isSuccess()) {
			data = response.parseList("food_list", new Food());
			// An empty list is treated like a missing one and returns null, which leads to the "no
			// hot food" warning rather than a network error.
			if (data != null && !data.isEmpty()) {
				hotFoodUI.foodAdapter.setTotalCount(response.getInt("count"));
				StringBuffer buffer = new StringBuffer();
				for (Iterator iterator = data.iterator(); iterator.hasNext();) {
					Food food = (Food) iterator.next();
					// Each food's main picture and provider picture are queued before the task
					// returns, so the loader has them by the time the gallery binds.
					hotFoodUI.imageLoader.addDefault(food.getPicture());
					hotFoodUI.imageLoader.addText(food.getProviderPicture());
					buffer.append(food.getId());
					if (iterator.hasNext())
						buffer.append(",");
				}

				DatabaseHelper dbHelper = new DatabaseHelper(hotFoodUI);
				List relShips = HotFoodUI.loadPraiseStatus(hotFoodUI, buffer.toString());
				if (relShips != null) {
					int relSize = relShips.size();
					for (int i = 0; i < relSize; i++) {
						Food food = (Food) data.get(i);
						food.setRelationShip(((RelationShip) relShips.get(i)).getStatus());
						try {
							// Checks the status for null before comparing it; only foods not yet
							// stored with status "1" are stamped with the current time and
							// inserted.
							if (dbHelper.getFood(food.getId()) == null && food.getRelationShip() != null && food.getRelationShip().equals("1"))
							{
								food.setLastTime(System.currentTimeMillis());
								dbHelper.getLoveFoodDao().create(food);
							}
						} catch (SQLException e) {
							Logger.error(e.getMessage(), e);
						}
					}

				}
				return data;
			}
			// Reached only when the food list is missing or empty.
			data = null;
		} else {
			// Marks the load as failed, which onPostExecute checks before falling back to the "no
			// hot food" warning.
			HotFoodUI.setLoadFailed(hotFoodUI);
		}
		return data;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return loadHotFoods();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		hotFoodUI.loading = false;
	}

	@Override
	protected final void onPostExecute(Object rawData) {
		List data = (List) rawData;
		if (data != null) {
			hotFoodUI.statusBar.showSuccess(R.string.inquiresuccess);
			for (int i = 0; i < data.size(); i++) {
				// Skips foods the adapter already holds, so overlapping pages do not show the same
				// food twice.
				if (hotFoodUI.foodAdapter.indexOfFood((Food) data.get(i)) < 0) {
					hotFoodUI.foodAdapter.addFood((Food) data.get(i));
				}
			}
			hotFoodUI.foodAdapter.notifyDataSetChanged();
			hotFoodUI.bindImageLoader();
			// The image loader is bound before the adapter is set on the gallery again, so the
			// redrawn items can use the queued pictures.
			hotFoodUI.gallery.setAdapter(hotFoodUI.foodAdapter);
		}
		else if (hotFoodUI.loadFailed) {
			HotFoodUI.showNetworkError(hotFoodUI);
		} else {
			hotFoodUI.statusBar.showWarning(R.string.nohotfood);
		}
		hotFoodUI.progressBar.setVisibility(View.GONE);
		hotFoodUI.loading = false;
	}

	@Override
	protected final void onPreExecute() {
		SharedPreferences pref = hotFoodUI.getSharedPreferences("meishi",
				Context.MODE_PRIVATE);
		// Clears the first-run flag on the first load only; commit writes it synchronously before
		// the load starts.
		if (pref.getBoolean("mainIsFirst", true)) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("mainIsFirst", false);
			editor.commit();
		}
		hotFoodUI.progressBar.setVisibility(View.VISIBLE);
		hotFoodUI.statusBar.showProgress(R.string.inquireinghotfood);
		hotFoodUI.loading = true;
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
	}
}
