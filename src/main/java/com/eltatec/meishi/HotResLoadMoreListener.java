/*
 * When load-more fires, loads the next restaurants through HotResUI.loadRestaurants, but only
 * while restAdapter reports more.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.view.LoadMoreListener;

final class HotResLoadMoreListener implements LoadMoreListener {

	private final HotResUI hotResUI;

	HotResLoadMoreListener(HotResUI ui) {
		super();
		hotResUI = ui;
	}

	@Override
	public final void onLoadMore() {
		if (hotResUI.restAdapter.hasMore()) {
			hotResUI.loadRestaurants();
		}
	}
}
