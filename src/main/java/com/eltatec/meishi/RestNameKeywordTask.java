/*
 * Searches restaurants by the keyword typed into GetRestNameUI and shows the matches. A failed or
 * unsuccessful response sets both locationError and searchPending. onPostExecute reads
 * locationError to show the network error dialog. A successful response without a parseable list
 * gives the "no restaurant" warning.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.params.CacheConfig;

import java.util.List;
import java.util.Map;

final class RestNameKeywordTask extends AsyncTask {
	final GetRestNameUI getRestNameUI;

	RestNameKeywordTask(GetRestNameUI ui) {
		super();
		getRestNameUI = ui;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		String path = ((String[]) params)[0];
		ApiClient client = ((ClientApp) getRestNameUI.getApplication()).getService();
		Map param = CacheConfig.getInstance().getParams();
		param.put("rid", "61");
		// The keyword is sent exactly as typed, without trimming, and may be empty.
		param.put("keyword", getRestNameUI.queryInput.getText().toString());
		ApiResponse response = client.postInquiry(path, param);
		List data = null;
		if (response != null && response.isSuccess())
			data = response.parseList("restaurant_list", new Restaurant());
		else {
			// onPostExecute reads only locationError; searchPending is left on the UI for its own
			// code to act on.
			getRestNameUI.locationError = true;
			getRestNameUI.searchPending = true;
			publishProgress(new String[] { getRestNameUI
					.getString(R.string.inqfailed) });
		}
		return data;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object rawResult) {
		List result = (List) rawResult;
		if (result != null) {
			getRestNameUI.statusBar.showSuccess(R.string.inquiresuccess);
			GetRestNameUI.showRestaurants(getRestNameUI, result);
		} else if (getRestNameUI.locationError) {
			getRestNameUI.statusBar.showError(R.string.netunused);
			GetRestNameUI.showNetErrorDialog(getRestNameUI);
		} else {
			getRestNameUI.statusBar.showWarning(R.string.norestname);
		}
	}

	@Override
	protected final void onPreExecute() {
		getRestNameUI.statusBar.showProgress(R.string.inquireingrestname);
	}

	@Override
	protected final void onProgressUpdate(Object... params) {
	}
}
