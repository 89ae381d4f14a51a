package com.eltatec.meishi.food;

import android.content.DialogInterface;

final class FoodDetailView$2 implements DialogInterface.OnClickListener {
	final FoodDetailView detailView;

	FoodDetailView$2(FoodDetailView view) {
		detailView = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
