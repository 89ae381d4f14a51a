/*
 * Hosts two tabs, one running SearchUI and one running FriendSearchUI, in a single SimpleTabHost
 * backed by this group's local activity manager. onCreate builds both tab specs with inflated icon
 * views, passes the contents and specs to setTabs and then adds the tabs. onTabChanged keeps the
 * two tab labels' backgrounds in step with the selection, using currentTab to remember which tab
 * was selected before.
 */
package com.eltatec.meishi;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.eltatec.meishi.view.ActivityTabContent;
import com.eltatec.meishi.view.SimpleTabHost;

import java.util.ArrayList;

/**
 * 搜索标签
 * 
 */
public class SearchTabUI extends ActivityGroup implements TabHost.OnTabChangeListener {
	/**
	 * These tags name the tabs in the tab host, and onTabChanged compares against them.
	 */
	private static String FOOD_TAB_TAG = "foodsearch";
	private static String FRIEND_TAB_TAG = "friendsearch";
	/**
	 * Tag of the tab selected before the latest change; it starts as the food tab, which is added
	 * first.
	 */
	private String currentTab;
	private SimpleTabHost tabHost;
	private TextView tabLabel;
	
	/**
	 * <p>
	 * Activity创建时被调用 创建美食搜索和朋友搜索标签
	 * </p>
	 * 
	 * @see android.app.ActivityGroup#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchusetab);
		currentTab = FOOD_TAB_TAG;
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View foodIcon = inflater.inflate(R.layout.searchfoodicon, null);
		View friendIcon = inflater.inflate(R.layout.seachfriendicon, null);
		tabHost = (SimpleTabHost) findViewById(R.id.tabhost);
		tabHost.setOnTabChangedListener(this);
		// setup receives the group's local activity manager before any activity-backed tab is
		// created or added.
		tabHost.setup(this.getLocalActivityManager());
		final Intent foodIntent = new Intent(this, SearchUI.class);
		ActivityTabContent foodContent = new ActivityTabContent(foodIntent,
				this.getLocalActivityManager());
		final TabHost.TabSpec foodSpec = tabHost.newTabSpec(FOOD_TAB_TAG)
				.setIndicator(foodIcon).setContent(foodContent);
		
		final Intent friendIntent = new Intent(this, FriendSearchUI.class);
		ActivityTabContent friendcontent = new ActivityTabContent(
				friendIntent, this.getLocalActivityManager());
		final TabHost.TabSpec friendSpec = tabHost.newTabSpec(FRIEND_TAB_TAG)
				.setIndicator(friendIcon).setContent(friendcontent);

		ArrayList<ActivityTabContent> contents = new ArrayList<ActivityTabContent>();
		contents.add(foodContent);
		contents.add(friendcontent);
		ArrayList<TabHost.TabSpec> specs = new ArrayList<TabHost.TabSpec>();
		specs.add(foodSpec);
		specs.add(friendSpec);
		// setTabs receives the contents and specs in the same order in which the tabs are added
		// next, food first.
		tabHost.setTabs(contents, specs);
		tabHost.addTab(foodSpec);
		tabHost.addTab(friendSpec);
	}

	/**
	 * <p>
	 * 标签改变时
	 * </p>
	 * 
	 * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
	 */
	@Override
	public void onTabChanged(String tabId) {
		// The previous tab's label is set back to its up image, and then the new tab's label gets
		// its down image. For example, a switch from food to friend sets foodsearch to left_tab_up
		// and friendsearch to right_tab_down. An id that matches neither tag only resets the
		// previous label and is then remembered.
		if (currentTab.equals(FOOD_TAB_TAG)) {
			tabLabel = (TextView) findViewById(R.id.foodsearch);
			tabLabel.setBackgroundResource(R.drawable.left_tab_up);
		}
		if (currentTab.equals(FRIEND_TAB_TAG)) {
			tabLabel = (TextView) findViewById(R.id.friendsearch);
			tabLabel.setBackgroundResource(R.drawable.right_tab_up);
		}
		if (tabId.equals(FOOD_TAB_TAG)) {
			tabLabel = (TextView) findViewById(R.id.foodsearch);
			tabLabel.setBackgroundResource(R.drawable.left_tab_down);
		}
		if (tabId.equals(FRIEND_TAB_TAG)) {
			tabLabel = (TextView) findViewById(R.id.friendsearch);
			tabLabel.setBackgroundResource(R.drawable.right_tab_down);
		}
		currentTab = tabId;
	}

}
