/*
 * Forwards load-more requests to LoveRestUI, but only while its adapter reports more items.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.view.LoadMoreListener;

final class LoveRestLoadMoreListener implements LoadMoreListener
{

    final LoveRestUI ui;

    @Override
	public final void onLoadMore()
    {
        if(ui.adapter.hasMore())
            ui.loadNextPage();
    }

    LoveRestLoadMoreListener(LoveRestUI loverestui)
    {
        ui = loverestui;
    }

}
