/*
 * Centered TextView used as a one-line status bar: each show method picks a fixed text color, sets
 * the string resource and makes the bar visible, and a click is handed to the RefreshListener when
 * one is set.
 */
package com.eltatec.meishi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 状态栏: 显示一行状态文字(进行中, 成功, 消息, 警告, 提醒, 错误), 各种状态用不同的文字颜色;
 * 点击时通知 RefreshListener 刷新.
 */
public class StatusBarView extends TextView implements View.OnClickListener {
	private RefreshListener refreshListener;

	public StatusBarView(Context context) {
		// Passing null attrs lets both constructors share the gravity, padding and click setup.
		this(context, null);
	}

	public StatusBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		// setPadding takes raw pixels, so this padding does not scale with screen density.
		setPadding(4, 2, 4, 2);
		setOnClickListener(this);
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void showText(int resId, int color) {
		setTextColor(color);
		setText(resId);
		// Forced visible so a bar hidden elsewhere comes back with each new status.
		setVisibility(View.VISIBLE);
	}

	/** 正在进行 */
	public void showProgress(int resId) {
		showText(resId, Color.GRAY);
	}

	/** 成功 */
	public void showSuccess(int resId) {
		showText(resId, Color.rgb(0, 128, 0));
	}

	/** 一般消息 */
	public void showMessage(int resId) {
		showText(resId, Color.BLUE);
	}

	/** 警告 */
	public void showWarning(int resId) {
		showText(resId, Color.rgb(204, 120, 0));
	}

	/** 提醒 */
	public void showAlert(int resId) {
		showText(resId, Color.MAGENTA);
	}

	/** 错误 */
	public void showError(int resId) {
		showText(resId, Color.RED);
	}
}
