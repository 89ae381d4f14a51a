package com.eltatec.meishi;

import android.content.DialogInterface;

final class LoveRestUI$2 implements DialogInterface.OnClickListener {

	final LoveRestUI loveRestUi;
	
	LoveRestUI$2(LoveRestUI loveRestUi){
		this.loveRestUi = loveRestUi;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		loveRestUi.noMore = false;
		loveRestUi.refresh2();
		dialog.dismiss();
	}

}
