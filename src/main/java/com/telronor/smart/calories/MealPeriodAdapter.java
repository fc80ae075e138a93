/*
 * Feeds an ExpandableListView with one group per meal period and one child per logged food. Group
 * rows show the period name and item count and carry an add button. That button's
 * AddMealClickListener reads this adapter's day, value arrays, graph index and touch flag when
 * clicked, so those fields travel to the search screen. The lists are held as given, so the caller
 * must keep groups and children aligned by index.
 */
package com.telronor.smart.calories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MealPeriodAdapter extends BaseExpandableListAdapter
{
    Context context;
    /**
     * AddMealClickListener copies this field, currentGraph, resultValues, touchEnabled and date
     * into its intent; the binding methods here do not read them.
     */
    float[] currentValues;
    int currentGraph;
    float[] resultValues;
    boolean touchEnabled;
    long date;
    /**
     * Children per group, in group order; each HashMap needs String values under "foodName" and
     * "foodWeight".
     */
    ArrayList<ArrayList<HashMap>> children;
    /**
     * Each map needs a String under "groupName".
     */
    ArrayList<HashMap> groups;
    LayoutInflater inflater;
    
    public MealPeriodAdapter(final ArrayList children, final ArrayList groups, final Context context, final long date, final float[] currentValues, final float[] resultValues, final int currentGraph, final boolean touchEnabled) {
        this.groups = groups;
        this.children = (ArrayList<ArrayList<HashMap>>)children;
        this.context = context;
        this.date = date;
        this.currentValues = currentValues;
        this.resultValues = resultValues;
        this.currentGraph = currentGraph;
        this.touchEnabled = touchEnabled;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return this.getChildMap(groupPosition, childPosition);
    }
    
    public HashMap getChildMap(final int groupPosition, final int childPosition) {
        return this.children.get(groupPosition).get(childPosition);
    }
    
    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }
    
    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.task_item, parent, false);
        }
        final TextView textView = (TextView)convertView.findViewById(R.id.foodName);
        final TextView textView2 = (TextView)convertView.findViewById(R.id.foodWeight);
        final HashMap childMap = this.getChildMap(groupPosition, childPosition);
        textView.setText(((String)childMap.get("foodName")).toString());
        // The weight text is shown as stored with " kcal" added, so "250" shows as "250 kcal"; a
        // missing key throws NullPointerException at toString.
        final StringBuilder sb = new StringBuilder(String.valueOf(((String)childMap.get("foodWeight")).toString()));
        sb.append(" kcal");
        textView2.setText(sb.toString());
        convertView.setTag(childPosition);
        return convertView;
    }
    
    @Override
    public int getChildrenCount(final int groupPosition) {
        // Any failure, such as a group index past children or a null list, is reported as no
        // children.
        try {
            return this.children.get(groupPosition).size();
        }
        catch (Exception ex) {
            return 0;
        }
    }
    
    @Override
    public Object getGroup(final int groupPosition) {
        return this.getGroupMap(groupPosition);
    }
    
    public HashMap getGroupMap(final int groupPosition) {
        return this.groups.get(groupPosition);
    }
    
    @Override
    public int getGroupCount() {
        return this.groups.size();
    }
    
    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }
    
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.group_row, parent, false);
        }
        final TextView textView = (TextView)convertView.findViewById(R.id.group_name);
        final TextView textView2 = (TextView)convertView.findViewById(R.id.meals_count);
        final ImageButton imageButton = (ImageButton)convertView.findViewById(R.id.add_meal_to_period);
        // Keep the row itself clickable for expanding and collapsing
        imageButton.setFocusable(false);
        textView.setFocusable(false);
        textView2.setFocusable(false);
        // A new listener is attached on every bind because a recycled group row may come back for
        // a different groupPosition.
        imageButton.setOnClickListener(new AddMealClickListener(this, groupPosition));
        textView.setText(((String)this.getGroupMap(groupPosition).get("groupName")).toString());
        final StringBuilder sb = new StringBuilder("(");
        // This lookup has no fallback, unlike getChildrenCount, so children needs a non-null list
        // at every group index or binding throws; three foods give "(3)".
        sb.append(this.children.get(groupPosition).size());
        sb.append(")");
        textView2.setText(sb.toString());
        return convertView;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }
}
