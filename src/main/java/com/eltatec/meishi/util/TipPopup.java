package com.eltatec.meishi.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 提示气泡: 在锚点视图上显示一段提示, 点击消失.
 */
public final class TipPopup {
	private final Activity activity;
	private final View anchor;

	public TipPopup(final Activity activity, final View anchor) {
		this.activity = activity;
		this.anchor = anchor;
	}

	public final PopupWindow show(final String tip) {
		final TextView text = new TextView(activity);
		text.setText(tip);
		text.setPadding(16, 16, 16, 16);
		final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				popup.dismiss();
			}
		});
		popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		return popup;
	}
}
