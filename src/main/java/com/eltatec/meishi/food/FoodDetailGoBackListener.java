/*
 * Back choice of a food detail dialog: it only dismisses the dialog and leaves the detail view
 * unchanged.
 */
package com.eltatec.meishi.food;

import android.content.DialogInterface;

final class FoodDetailGoBackListener implements DialogInterface.OnClickListener {
	final FoodDetailView detailView;

	FoodDetailGoBackListener(FoodDetailView view) {
		detailView = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
