/*
 * Give-up handler for LoveRestUI: it finishes the activity without dismissing the dialog first, so
 * both close together.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class LoveRestGiveUpListener implements DialogInterface.OnClickListener {

	final LoveRestUI loveRestUi;
	
	LoveRestGiveUpListener(LoveRestUI loveRestUi){
		this.loveRestUi = loveRestUi;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		loveRestUi.finish();
	}

}
