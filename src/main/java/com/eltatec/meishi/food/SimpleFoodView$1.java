package com.eltatec.meishi.food;

import android.content.DialogInterface;

final class SimpleFoodView$1 implements DialogInterface.OnClickListener {

	final SimpleFoodView simpleFoodView;

	SimpleFoodView$1(SimpleFoodView view) {
		simpleFoodView = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
