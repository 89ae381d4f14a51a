package com.eltatec.meishi.person;

import android.content.DialogInterface;

// [网络不可用] 放弃
final class PersonInfoTopView$5 implements DialogInterface.OnClickListener {
	final PersonInfoTopView topView;

	PersonInfoTopView$5(PersonInfoTopView topView) {
		this.topView = topView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
