package com.eltatec.meishi;

import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.RestPraiseStatus;
import com.eltatec.meishi.data.Restaurant;

import java.util.Iterator;
import java.util.List;

final class HotResLoadTask extends AsyncTask {

	private final HotResUI hotResUI;

	HotResLoadTask(HotResUI weiboshareui) {
		super();
		hotResUI = weiboshareui;
	}

	protected final Object doInBackground(Object... arg0) {
		List list = null;
		ApiResponse apiresponse = ((ClientApp) hotResUI.getApplication()).getService().postInquiry("/restaurant-recommendation.html", hotResUI.getParam());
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

				// Praise status per restaurant, in the same order as the list
				List<RestPraiseStatus> statusList = hotResUI.addStatus(ids.toString());
				if (statusList != null) {
					for (int i = 0; i < list.size(); i++) {
						Restaurant rest = (Restaurant) list.get(i);
						rest.setPraiseStatus(statusList.get(i).getStatus());
					}
				}
			}
			hotResUI.pager.setTotalCount(apiresponse.getInt("count"));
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
			hotResUI.addList(list);
		} else {
			if (hotResUI.loadFailed) {
				hotResUI.onShowDialog_InquiryFromCache();
			} else {
				hotResUI.statusBar.showMessage(R.string.nohotrest);
				MeiShiUI.showEmptyTip(hotResUI);
			}
		}
	}

	protected final void onPreExecute() {
		hotResUI.statusBar.showProgress(R.string.inquireinghotrest);
		hotResUI.loading = true;
	}

	protected final void onProgressUpdate(Object aobj[]) {
	}
}
