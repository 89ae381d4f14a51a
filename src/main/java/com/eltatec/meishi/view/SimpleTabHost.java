/*
 * TabHost that, after each switch the superclass accepts, calls createTabContent on the
 * ActivityTabContent at that index with the tag of the TabSpec at the same index.
 */
package com.eltatec.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import java.util.List;

/**
 * 标签页容器: 按序号保存各标签页的内容和 TabSpec, 切换到某一标签页时
 * 通过 LocalActivityManager 恢复(resume)该页的子界面, 其他子界面随之暂停.
 */
public class SimpleTabHost extends TabHost {
	private List<ActivityTabContent> contents;
	private List<TabHost.TabSpec> specs;

	public SimpleTabHost(Context context) {
		super(context);
	}

	public SimpleTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 保存各标签页的内容和 TabSpec, 顺序与 addTab 相同 */
	public void setTabs(List<ActivityTabContent> contents, List<TabHost.TabSpec> specs) {
		this.contents = contents;
		this.specs = specs;
	}

	@Override
	public void setCurrentTab(int index) {
		super.setCurrentTab(index);
		// Out-of-range indexes, calls before setTabs and switches that did not land on the
		// requested index do nothing more; specs needs an entry for every index contents has.
		if (contents != null && index >= 0 && index < contents.size() && index < getTabWidget().getTabCount()
				&& getCurrentTab() == index) {
			contents.get(index).createTabContent(specs.get(index).getTag());
		}
	}
}
