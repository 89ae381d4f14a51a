package com.eltatec.meishi.person;

import android.content.DialogInterface;

// [切换] 取消
final class PersonInfoTopView$2 implements DialogInterface.OnClickListener {
	final PersonInfoTopView topView;

	PersonInfoTopView$2(PersonInfoTopView topView) {
		this.topView = topView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
