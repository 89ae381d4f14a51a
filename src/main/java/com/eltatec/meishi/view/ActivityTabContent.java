package com.eltatec.meishi.view;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

/**
 * 标签页内容: 在标签页所在界面自己的 LocalActivityManager 中运行子界面,
 * 子界面的 getParent() 即该标签界面.
 */
@SuppressWarnings("deprecation")
public class ActivityTabContent implements TabHost.TabContentFactory {
	private final Intent intent;
	private final LocalActivityManager manager;

	public ActivityTabContent(Intent intent, LocalActivityManager manager) {
		this.intent = intent;
		this.manager = manager;
	}

	@Override
	public View createTabContent(String tag) {
		return manager.startActivity(tag, intent).getDecorView();
	}
}
