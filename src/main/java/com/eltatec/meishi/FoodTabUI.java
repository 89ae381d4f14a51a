/*
 * Hosts two tabs, each running its own activity through the local activity manager, one for hot
 * foods and one for nearby foods. A distance label, visible only on the nearby tab, opens a
 * chooser. The chosen value is stored in the shared CacheConfig, and the tabs are torn down and
 * rebuilt so the nearby activity starts again under the new setting. onTabChanged swaps tab
 * backgrounds, using currentTab to restore the old tab's look.
 */
package com.eltatec.meishi;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.ActivityTabContent;
import com.eltatec.meishi.view.SimpleTabHost;

import java.util.ArrayList;
import java.util.Arrays;

public class FoodTabUI extends ActivityGroup implements View.OnClickListener, TabHost.OnTabChangeListener
{
    TextView distanceView;
    SimpleTabHost tabHost;
    private TextView tabLabel;
    private TabHost.TabSpec hotTab;
    private TabHost.TabSpec nearbyTab;
    /**
     * These tags identify the tabs; onTabChanged compares both tabId and currentTab against them.
     */
    private String hotTag = "hotfood";
    private String nearbyTag = "nearbyfood";
    private String currentTab;
  
	/**
	 * Builds both tab specs from freshly inflated indicator views and gives SimpleTabHost the
	 * content and spec lists in hot-then-nearby order, matching the order of the addTab calls.
	 * Because it runs again after clearAllTabs, it also finds the distance label again and
	 * reattaches its click listener.
	 */
	final void setupTabs() {
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View hotFoodIndicator = inflater.inflate(R.layout.hotfoodicon, null);
        View nearbyIndicator = inflater.inflate(R.layout.nearbyfoodicon, null);
        tabHost = (SimpleTabHost) findViewById(R.id.tabhost);
        tabHost.setOnTabChangedListener(this);
        // setup with the local activity manager must come before any tab whose content is an
        // activity is added.
        tabHost.setup(this.getLocalActivityManager());        
    	Intent intent=new Intent(this,HotFoodUI.class);
        ActivityTabContent activityTab1 = new ActivityTabContent(intent, FoodTabUI.this.getLocalActivityManager());
    	hotTab = tabHost.newTabSpec(hotTag).setIndicator(hotFoodIndicator).setContent(activityTab1);	    	
    	intent=new Intent(this,NearbyFoodUI.class);
    	ActivityTabContent activityTab2 = new ActivityTabContent(intent,FoodTabUI.this.getLocalActivityManager());	
		nearbyTab = tabHost.newTabSpec(nearbyTag).setIndicator(nearbyIndicator).setContent(activityTab2);
        ArrayList<ActivityTabContent> tabs = new ArrayList<ActivityTabContent>();
        tabs.add(activityTab1);
        tabs.add(activityTab2);
        ArrayList<TabHost.TabSpec> tabSpecs = new ArrayList<TabHost.TabSpec>();
        tabSpecs.add(hotTab);
        tabSpecs.add(nearbyTab);
        tabHost.setTabs(tabs,tabSpecs);
		tabHost.addTab(hotTab);
		tabHost.addTab(nearbyTab);	
		distanceView = (TextView) findViewById(R.id.distance);
		distanceView.setOnClickListener(this);
	}

    public void onClick(View view)
    {
        // The chooser is built on the parent activity's context wrapped in a light theme. Passing
        // -1 to setSingleChoiceItems leaves no entry checked at first.
        final String[] distances = getResources().getStringArray(R.array.distance);
        Context context = new ContextThemeWrapper(getParent(), android.R.style.Theme_Light);
        
        ListAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, Arrays.asList(distances));
       
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.select_distance);       
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
        {
            public final void onClick(DialogInterface dialog, int which)
            {
               distanceView.setText(distances[which]);
               // The last character of the entry is dropped and the rest is parsed, so an entry
               // such as "500m" gives 500. An entry without a one-character suffix after its
               // digits makes parseInt throw NumberFormatException.
               int distance = Integer.parseInt(distances[which].substring(0, distances[which].length() - 1));
               CacheConfig.getInstance().setTimeout(distance);
               CacheConfig.getInstance().setDebug(true);
                // The tab host moves to index 0 before clearing, the tabs are rebuilt, then it
                // switches to index 1 so the nearby tab shows again with a new activity.
                tabHost.setCurrentTab(0);
                tabHost.clearAllTabs();
                setupTabs();
                tabHost.setCurrentTab(1);
                dialog.dismiss();              
            }
        });
        builder.setNegativeButton(R.string.go_back, new DialogInterface.OnClickListener()
        {
            public final void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }                        
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.foodusetab);       
        // currentTab must be set before setupTabs, since onTabChanged calls currentTab.equals and
        // may run while tabs are being added.
        currentTab = hotTag;
        setupTabs();
    }
    
	@Override
	public void onTabChanged(String tabId) {
		distanceView = (TextView) findViewById(R.id.distance);
		if(currentTab.equals(hotTag)){
			tabLabel  = (TextView) findViewById(R.id.hotfood);
			tabLabel.setBackgroundResource(R.drawable.left_tab_up);
		}
		if(currentTab.equals(nearbyTag)){
			tabLabel = (TextView) findViewById(R.id.nearbyfood);
			tabLabel.setBackgroundResource(R.drawable.right_tab_up);
		}
		if(tabId.equals(hotTag)){
			tabLabel = (TextView) findViewById(R.id.hotfood);
			tabLabel.setBackgroundResource(R.drawable.left_tab_down);
			distanceView.setVisibility(View.GONE);
		}
		if(tabId.equals(nearbyTag)){
			tabLabel = (TextView) findViewById(R.id.nearbyfood);
			tabLabel.setBackgroundResource(R.drawable.right_tab_down);
			distanceView.setVisibility(View.VISIBLE);
		}			
		currentTab = tabId;
	}
}
