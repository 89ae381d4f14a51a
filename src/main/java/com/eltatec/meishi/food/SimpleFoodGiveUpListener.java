/*
 * Give-up choice of a simple food view's error dialog: it only dismisses the dialog and starts no
 * retry.
 */
package com.eltatec.meishi.food;

import android.content.DialogInterface;

final class SimpleFoodGiveUpListener implements DialogInterface.OnClickListener {

	final SimpleFoodView simpleFoodView;

	SimpleFoodGiveUpListener(SimpleFoodView view) {
		simpleFoodView = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
