package com.eltatec.meishi.food;

import android.content.DialogInterface;

final class SimpleFoodView$2 implements DialogInterface.OnClickListener {

	final SimpleFoodView simpleFoodView;

	SimpleFoodView$2(SimpleFoodView view) {
		simpleFoodView = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new SimpleFoodPraiseTask(simpleFoodView).execute();
		dialog.dismiss();
	}

}
