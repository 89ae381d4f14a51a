package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.RestPraiseStatus;
import com.eltatec.meishi.data.Restaurant;

import java.util.Iterator;
import java.util.List;

final class HotResLoadTask extends AsyncTask {

	private final HotResUI hotResUI;

	HotResLoadTask(HotResUI ui) {
		super();
		hotResUI = ui;
	}

	protected final Object doInBackground(Object... params) {
		List list = null;
		ApiResponse apiresponse = ((ClientApp) hotResUI.getApplication()).getService().postInquiry("/restaurant-recommendation.html", HotResUI.nextPageParams(hotResUI));
		if (apiresponse != null && apiresponse.isSuccess()) {
			list = apiresponse.parseList("restaurant_list", new Restaurant());
			StringBuffer ids = new StringBuffer();
			if (list != null) {
				for (Iterator i = list.iterator(); i.hasNext();) {
					Restaurant r = (Restaurant) i.next();
					ids.append(r.getId());
					if (i.hasNext()) {
						ids.append(",");
					}
				}

				// Praise status per restaurant, matched by its rest_id
				List<RestPraiseStatus> statusList = HotResUI.loadPraiseStatus(hotResUI, ids.toString());
				if (statusList != null) {
					for (int i = 0; i < list.size(); i++) {
						Restaurant rest = (Restaurant) list.get(i);
						for (RestPraiseStatus status : statusList) {
							if (rest.getId().equals(status.getRestId())) rest.setPraiseStatus(status.getStatus());
						}
					}
				}
			}
			hotResUI.restAdapter.setCount(apiresponse.getInt("count"));
		} else {
			hotResUI.loadFailed = true;
		}
		return list;
	}

	protected final void onCancelled() {
		super.onCancelled();
		hotResUI.loading = false;
	}

	protected final void onPostExecute(Object obj) {
		List list = (List) obj;
		hotResUI.loading = false;
		
		if (list != null) {
			hotResUI.statusBar.showSuccess(R.string.inquiresuccess);
			HotResUI.showRestaurants(hotResUI, list);
		} else {
			if (hotResUI.loadFailed) {
				HotResUI.showNetworkError(hotResUI);
			} else {
				hotResUI.statusBar.showMessage(R.string.nohotrest);
			}
		}
	}

	protected final void onPreExecute() {
		hotResUI.statusBar.showProgress(R.string.inquireinghotrest);
		hotResUI.loading = true;
	}

	protected final void onProgressUpdate(Object values[]) {
	}
}
