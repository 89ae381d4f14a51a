/*
 * Hosts two tabs, fans and follows, and each tab runs a FriendUI child activity inside this
 * ActivityGroup's local activity manager. createIntent packs the isFans flag and the target
 * username. onCreate reads them back, builds one child intent per tab that differ only in URN and
 * rid, and picks the starting tab from the flag. onTabChanged swaps the indicator backgrounds,
 * using currentTab to remember which indicator must go back to its up state.
 */
package com.eltatec.meishi;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.eltatec.meishi.view.ActivityTabContent;
import com.eltatec.meishi.view.SimpleTabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 被关注和关注tab
 */
public class FriendTabUI extends ActivityGroup implements OnClickListener,
		OnTabChangeListener {
	private SimpleTabHost tabHost;
	private TextView fansTab;

	private TextView followsTab;
	/**
	 * Id of the tab whose indicator is drawn down. It starts as follows, so the first tab change
	 * resets that indicator to up.
	 */
	private String currentTab;

	/**
	 * The extras keys ISFANS and TARGET_USERNAME must match the ones onCreate reads. An isFans of
	 * 1 opens on the fans tab, and any other value opens on follows.
	 */
	public static Intent createIntent(Context context, int isFans,
			String targetUsername) {
		Intent intent = new Intent(context, FriendTabUI.class);
		Bundle bundle = new Bundle();
		bundle.putInt("ISFANS", isFans);
		bundle.putString("TARGET_USERNAME", targetUsername);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.friendusetab);
		currentTab = "follows";
		// Expects the extras from createIntent. A missing ISFANS reads as 0, which selects the
		// follows tab.
		Bundle bundle = this.getIntent().getExtras();
		int isFans = bundle.getInt("ISFANS");
		String targetUsername = bundle.getString("TARGET_USERNAME");

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View fansIndicator = inflater.inflate(R.layout.fantab, null);
		View followsIndicator = inflater.inflate(R.layout.followtab, null);
		fansTab = (TextView) fansIndicator.findViewById(R.id.fantab);
		followsTab = (TextView) followsIndicator.findViewById(R.id.followtab);
		tabHost = (SimpleTabHost) findViewById(R.id.tabhost);
		// setup with the local activity manager is needed before adding tabs whose content is an
		// activity.
		tabHost.setup(this.getLocalActivityManager());
		tabHost.setOnTabChangedListener(this);
		// Both children are FriendUI and only URN and rid differ, so the same list screen pages
		// through either fans or follows.
		Intent fansIntent = new Intent(this, FriendUI.class);
		Bundle fansExtras = new Bundle();
		fansExtras.putString("URN", "/user-fans.html");
		fansExtras.putString("rid", "15");
		fansExtras.putString("targetUsername", targetUsername);
		fansExtras.putInt("ISFANS", isFans);
		fansIntent.putExtras(fansExtras);
		ActivityTabContent fansTabContent = new ActivityTabContent(fansIntent,
				getLocalActivityManager());
		TabSpec fansspec = tabHost.newTabSpec("fans").setIndicator(
				fansIndicator).setContent(fansTabContent);
		Intent followsIntent = new Intent(this, FriendUI.class);
		Bundle followsExtras = new Bundle();
		followsExtras.putString("URN", "/user-follows.html");
		followsExtras.putString("rid", "16");
		followsExtras.putString("targetUsername", targetUsername);
		followsExtras.putInt("ISFANS", isFans);
		followsIntent.putExtras(followsExtras);
		ActivityTabContent followsTabContent = new ActivityTabContent(
				followsIntent, getLocalActivityManager());
		TabSpec followsspec = tabHost.newTabSpec("follows").setIndicator(
				followsIndicator).setContent(followsTabContent);
		// These lists line up with the addTab order below, fans at index 0 and follows at 1, and
		// setCurrentTab relies on those indexes.
		List<ActivityTabContent> list = new ArrayList<ActivityTabContent>();
		list.add(fansTabContent);
		list.add(followsTabContent);
		List<TabSpec> listTabSpec = new ArrayList<TabSpec>();
		listTabSpec.add(fansspec);
		listTabSpec.add(followsspec);
		tabHost.setTabs(list, listTabSpec);
		tabHost.addTab(fansspec);
		tabHost.addTab(followsspec);
		// Example: isFans 1 selects index 0, the fans tab, while 0 or any other value selects
		// index 1, follows.
		if (isFans == 1)
			tabHost.setCurrentTab(0);
		else
			tabHost.setCurrentTab(1);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Sets the previous tab's indicator back to up before marking the new one down. An unknown
		// tabId only clears the old indicator, but it still becomes currentTab.
		if (currentTab.equals("follows"))
			followsTab.setBackgroundResource(R.drawable.right_tab_up);
		if (currentTab.equals("fans"))
			fansTab.setBackgroundResource(R.drawable.left_tab_up);
		if (tabId.equals("fans"))
			fansTab.setBackgroundResource(R.drawable.left_tab_down);
		if (tabId.equals("follows"))
			followsTab.setBackgroundResource(R.drawable.right_tab_down);
		currentTab = tabId;
	}

}
