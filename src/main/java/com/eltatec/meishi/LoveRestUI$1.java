package com.eltatec.meishi;

import android.content.DialogInterface;

final class LoveRestUI$1 implements DialogInterface.OnClickListener {

	final LoveRestUI loveRestUi;
	
	LoveRestUI$1(LoveRestUI loveRestUi){
		this.loveRestUi = loveRestUi;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		loveRestUi.finish();
	}

}
