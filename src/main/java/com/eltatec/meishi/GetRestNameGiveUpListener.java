/*
 * Give-up button of the network error dialog; it finishes GetRestNameUI without setting a result,
 * so the caller sees it as cancelled.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class GetRestNameGiveUpListener implements
		android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialoginterface, int i) {
		ui.finish();
	}

	final GetRestNameUI ui;

	GetRestNameGiveUpListener(GetRestNameUI getrestnameui) {
		ui = getrestnameui;
	}
}
