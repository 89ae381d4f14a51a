/*
 * Calls the phone number the user picked from a list dialog, using the chosen item as the index
 * into phones.
 */
package com.eltatec.meishi.food;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class FoodDetailCallListener implements DialogInterface.OnClickListener {
	final FoodDetailView detailView;
	private final String[] phones;
	FoodDetailCallListener(FoodDetailView view, String[] phones) {
		this.detailView = view;
		this.phones = phones;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		dialog.dismiss();
		// For example, phones {"123","456"} with item 1 dials "tel:456"; ACTION_CALL places the
		// call directly instead of opening the dialer.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phones[item]));
		detailView.activity.startActivity(intent);
	}
}
