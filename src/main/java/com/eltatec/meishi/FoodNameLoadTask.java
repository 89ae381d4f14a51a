/*
 * Asks the server for food names using GetFoodNameUI's query parameters and shows them on success.
 * A failed request, or a response that is not a success, sets retryPending, which onPostExecute
 * reads as a network error and answers with an error dialog. A successful response without a
 * parseable list ends in the "no food" status message.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.Food;

import java.util.List;

final class FoodNameLoadTask extends AsyncTask {
	final GetFoodNameUI getFoodNameUI;

	FoodNameLoadTask(GetFoodNameUI ui) {
		super();
		getFoodNameUI = ui;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		String url = ((String[]) params)[0];
		ApiResponse response = ((ClientApp) getFoodNameUI.getApplication()).getService().postInquiry(url, GetFoodNameUI.buildQueryParams(getFoodNameUI));
		List foods = null;
		// A successful response whose list cannot be parsed returns null without setting
		// retryPending, so it is shown as no results rather than a network error.
		if (response != null && response.isSuccess())
			foods = response.parseList("food_list", new Food());
		else {
			// Set on the worker thread and read in onPostExecute on the UI thread, after the
			// background work has finished.
			getFoodNameUI.retryPending = true;
			publishProgress(new String[] { getFoodNameUI
					.getString(R.string.inqfailed) });
		}
		return foods;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object object) {
		List foods = (List) object;
		if (foods != null) {
			getFoodNameUI.statusBar.showSuccess(R.string.inquiresuccess);
			GetFoodNameUI.showFoodNames(getFoodNameUI, foods);
		} else if (getFoodNameUI.retryPending) {
			getFoodNameUI.statusBar.showError(R.string.netunused);
			GetFoodNameUI.showNetErrorDialog(getFoodNameUI);
		} else {
			getFoodNameUI.statusBar.showSuccess(R.string.nofoodintherest);
		}
	}

	@Override
	protected final void onPreExecute() {
		getFoodNameUI.statusBar.showProgress(R.string.inquireingfoodname);
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
	}
}
