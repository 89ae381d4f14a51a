/*
 * Try-again handler for LoveRestUI: it resets the noMore flag to false before calling reload, then
 * dismisses the dialog.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class LoveRestTryAgainListener implements DialogInterface.OnClickListener {

	final LoveRestUI loveRestUi;
	
	LoveRestTryAgainListener(LoveRestUI loveRestUi){
		this.loveRestUi = loveRestUi;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		loveRestUi.noMore = false;
		loveRestUi.reload();
		dialog.dismiss();
	}

}
