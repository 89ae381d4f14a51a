/*
 * Handles a pick in the binding dialog; the chosen label decides whether to start binding that
 * account or to unbind it.
 */
package com.eltatec.meishi.person;

import android.content.DialogInterface;

import com.eltatec.meishi.R;
import com.eltatec.meishi.util.Logger;

// [切换］绑定第三方
final class PersonInfoBindListener implements DialogInterface.OnClickListener {
	final PersonInfoTopView topView;
	private final String[] choices;

	PersonInfoBindListener(PersonInfoTopView topView, String[] choices) {
		this.topView = topView;
		this.choices = choices;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		dialog.dismiss();
		try {
			switch (item) {
			case 0: // Sina
				// A label equal to the bind string starts binding; any other label unbinds, with
				// bindType "1" or "2" telling UnbindOauthTask which account.
				if (choices[0].equals(topView.getContext().getString(R.string.bindsinaweibo))) { // 绑定新浪微博
					PersonInfoTopView.openSynchronousUI(topView);
				} else { // 解绑新浪微博
					topView.bindType = "1";
					new UnbindOauthTask(topView).execute();
				}
				break;
			case 1: // QQ
				if (choices[1].equals(topView.getContext().getString(R.string.bindQQweibo))) { // 绑定QQ微薄
					PersonInfoTopView.startQqAuth(topView, "YOUR_QQ_APP_ID", "_self");
				} else { // 解绑腾讯微博
					topView.bindType = "2";
					new UnbindOauthTask(topView).execute();
				}
				break;
			}
		} catch (Throwable e) {
			Logger.error(e.getMessage(), e);
		}
	}
}
