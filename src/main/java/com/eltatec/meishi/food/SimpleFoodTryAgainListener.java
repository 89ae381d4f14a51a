/*
 * Retry choice: reruns the praise request for the view, then dismisses the dialog.
 */
package com.eltatec.meishi.food;

import android.content.DialogInterface;

final class SimpleFoodTryAgainListener implements DialogInterface.OnClickListener {

	final SimpleFoodView simpleFoodView;

	SimpleFoodTryAgainListener(SimpleFoodView view) {
		simpleFoodView = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A fresh task is built on each click, because an AsyncTask can execute only once.
		new SimpleFoodPraiseTask(simpleFoodView).execute();
		dialog.dismiss();
	}

}
