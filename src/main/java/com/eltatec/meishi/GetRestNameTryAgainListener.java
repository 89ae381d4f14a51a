/*
 * Try-again button of the network error dialog. It clears locationError. If searchPending was set,
 * it clears the flag and reruns the keyword search; otherwise it reruns the nearby search. It then
 * dismisses the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class GetRestNameTryAgainListener implements
		android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialoginterface, int i) {
		ui.locationError = false;
		if (ui.searchPending) {
			ui.searchPending = false;
			RestNameKeywordTask keywordTask = new RestNameKeywordTask(ui);
			keywordTask.execute(new String[] { "/restaurant-inquire.html" });
		} else {
			RestNameSearchTask searchTask = new RestNameSearchTask(ui);
			searchTask.execute(new String[] {});
		}
		dialoginterface.dismiss();
	}

	final GetRestNameUI ui;

	GetRestNameTryAgainListener(GetRestNameUI getrestnameui) {
		ui = getrestnameui;
	}
}
