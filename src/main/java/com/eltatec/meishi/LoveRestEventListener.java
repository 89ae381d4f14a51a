/*
 * Passes each API event's text and type to LoveRestUI's list view, and refreshes the list only
 * when the update reports a change and this listener is not stopped.
 */
package com.eltatec.meishi;

import com.eltatec.meishi.net.ApiEvent;
import com.eltatec.meishi.net.BaseEventListener;

final class LoveRestEventListener extends BaseEventListener
{

    final LoveRestUI ui;

    @Override
	public final void onResult(ApiEvent apievent)
    {
        if(!isStopped() && ui.listView.update(apievent.getText(), apievent.getType()))
            ui.listView.refresh();
    }

    LoveRestEventListener(LoveRestUI loverestui)
    {
        super();
        ui = loverestui;
    }

}
