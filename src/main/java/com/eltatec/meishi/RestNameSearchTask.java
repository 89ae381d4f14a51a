/*
 * Searches restaurants for GetRestNameUI by keyword or, when the input is blank, near the last
 * known location. The inquire button is disabled in onPreExecute and made clickable again in
 * onPostExecute or onCancelled, so only one search runs from it at a time. Results are shown after
 * onSearchSucceeded; a failure shows the network error dialog, and an empty success shows a
 * warning.
 */
package com.eltatec.meishi;

import android.os.AsyncTask;

import com.baidu.location.BDLocation;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.util.LocationHelper;

import java.util.List;
import java.util.Map;

final class RestNameSearchTask extends AsyncTask {
	final GetRestNameUI getRestNameUI;

	RestNameSearchTask(GetRestNameUI ui) {
		super();
		getRestNameUI = ui;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		ApiClient client = ((ClientApp) getRestNameUI.getApplication()).getService();
		Map param = CacheConfig.getInstance().getParams();
		param.put("rid", "61");
		String name = getRestNameUI.queryInput.getText().toString();
		// Input is trimmed before use: "  noodle " is sent as "noodle", while "   " counts as
		// empty and triggers the location search.
		if (name.trim().length() > 0) {
			param.put("keyword", name.trim());
		} else {
			// Without a keyword, search restaurants around the current location
			param.put("loc_type", LocationHelper.getCoordType());
			// This path needs a last location from the tracker, since its coordinates are read
			// straight away.
			BDLocation location = getRestNameUI.locationTracker.getLastLocation();
			param.put("loc_lng", LocationHelper.formatCoordinate(location.getLongitude()));
			param.put("loc_lat", LocationHelper.formatCoordinate(location.getLatitude()));
			// A fixed search distance of 1000 is sent with the formatted coordinates.
			param.put("loc_distance", 1000);
		}
		ApiResponse response = client.postInquiry("/restaurant-inquire.html", param);
		List data = null;
		if (response != null && response.isSuccess())
			data = response.parseList("restaurant_list", new Restaurant());
		else {
			getRestNameUI.locationError = true;
			publishProgress(new String[] { getRestNameUI
					.getString(R.string.inqfailed) });
		}
		return data;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		// onPostExecute does not run after a cancel, so focus and the button must be restored here
		// too.
		getRestNameUI.restNameList.requestFocus();
		getRestNameUI.inquireButton.setClickable(true);
	}

	@Override
	protected final void onPostExecute(Object rawResult) {
		List result = (List) rawResult;
		if (result != null) {
			getRestNameUI.statusBar.showSuccess(R.string.inquiresuccess);
			getRestNameUI.onSearchSucceeded();
			GetRestNameUI.showRestaurants(getRestNameUI, result);
		} else if (getRestNameUI.locationError) {
			getRestNameUI.statusBar.showError(R.string.netunused);
			GetRestNameUI.showNetErrorDialog(getRestNameUI);
		} else {
			getRestNameUI.statusBar.showWarning(R.string.norestname);
		}
		getRestNameUI.restNameList.requestFocus();
		getRestNameUI.inquireButton.setClickable(true);
	}

	@Override
	protected final void onPreExecute() {
		getRestNameUI.statusBar.showProgress(R.string.inquireingrestname);
		getRestNameUI.inquireButton.requestFocus();
		getRestNameUI.inquireButton.setClickable(false);
	}

	@Override
	protected final void onProgressUpdate(Object... params) {
	}
}
