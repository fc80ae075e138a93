/*
 * Shows the FAQ as an expandable list of 19 groups, each with a single child. Both the group map
 * and the child map hold the same integer under "groupName" and "itemName", and FaqAdapter renders
 * them. The SEARCH_MODE extra sets the order of those integers and whether the first two groups
 * open at start. onStart and onStop report the screen's start and stop to EasyTracker.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FaqActivity extends Activity {
    /**
     * One map per group, each keyed by "groupName".
     */
    ArrayList groupList;
    /**
     * One list per group, each holding a single map keyed by "itemName", in the same order as
     * groupList.
     */
    ArrayList childLists;
    ArrayList itemList;
    Map currentMap;
    ExpandableListView expandableList;
    /**
     * Stays 0, which is MODE_NORMAL, when there is no intent or no extra.
     */
    int searchMode;
    public static int MODE_NORMAL = 0;
    public static int MODE_EXPANDED = 1;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.faq_activity);
            EasyTracker.getInstance().setContext(this);

            groupList = new ArrayList();
            childLists = new ArrayList();
            Intent intent = getIntent();
            if (intent != null) {
            searchMode = intent.getIntExtra("SEARCH_MODE", MODE_NORMAL);
        	}
            // question order in normal mode
            int []resourceArray = {
                    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18
            };
            // question order in the other mode
            int []resourceArrayAlt = {
                8, 6, 0, 1, 2, 3, 4, 5, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18
        };
            int []resources;
            // Any mode other than MODE_NORMAL uses the alternative order, but groups are expanded
            // only in MODE_EXPANDED.
            if (searchMode == MODE_NORMAL) {
                // Cloned, so resources is its own copy of the chosen order.
                resources = resourceArray.clone();
        	} else {
        		resources = resourceArrayAlt.clone();
        	}
        	
        	// The bound is resourceArray's length. Both orders have 19 entries, so the alternative
        	// order is used in full. In the alternative order, group 0 holds 8 and group 1 holds
        	// 6.
        	for (int i = 0; i < resourceArray.length; i++) {
        		itemList = new ArrayList();
        		currentMap = new HashMap();
        		currentMap.put("groupName", resources[i]);
        		groupList.add(currentMap);
        		currentMap = new HashMap();
        		currentMap.put("itemName", resources[i]); 
        		itemList.add(currentMap); 
        		childLists.add(itemList);
        	}
            FaqAdapter faqAdapter = new FaqAdapter(childLists, groupList, this);
            expandableList = (ExpandableListView) findViewById(R.id.expListView);
            expandableList.setAdapter(faqAdapter);
            if (searchMode == MODE_EXPANDED) {
                // Positions 0 and 1 are opened. In this mode they hold entries 8 and 6 of the
                // alternative order.
                expandableList.expandGroup(0);
                expandableList.expandGroup(1);
            }
            ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
        	closeButton.setOnClickListener(new FaqFinishListener(this));

            // The expand listener is attached after the initial expandGroup calls, so it does not
            // see them.
            expandableList.setOnGroupExpandListener(new FaqGroupExpandListener(this));
        }
        
        @Override
    	protected void onStart() {
    		super.onStart();
    		EasyTracker.getInstance().activityStart(this);
    	}

    	@Override
    	protected void onStop() {
    		super.onStop();
    		EasyTracker.getInstance().activityStop(this);
    	}
        
    }
