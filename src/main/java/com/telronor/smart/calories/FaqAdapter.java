/*
 * Feeds an ExpandableListView with FAQ entries, where each group shows a question and its children
 * show answers. Group and child maps hold Integer indexes into the faq_questions and faq_answers
 * string arrays rather than text, and the adapter resolves them when a row is bound. Positions
 * serve as ids.
 */
package com.telronor.smart.calories;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class FaqAdapter extends BaseExpandableListAdapter
{
    Context context;
    ArrayList extraEntries = new ArrayList();
    /**
     * One list of child maps per group, in group order; each map's "itemName" must be an Integer
     * index into answers.
     */
    ArrayList<ArrayList<Map>> childData;
    /**
     * Each map's "groupName" must be an Integer index into questions; a missing key or another
     * type throws when the row is bound.
     */
    ArrayList<Map> groupData;
    LayoutInflater inflater;
    String[] questions;
    String[] answers;
    
    /**
     * The lists are kept as passed, not copied, so later changes to them show after
     * notifyDataSetChanged. The unchecked cast means every element of childData must be an
     * ArrayList of Map.
     */
    public FaqAdapter(final ArrayList childData, final ArrayList groupData, final Context context) {
        this.groupData = groupData;
        this.childData = (ArrayList<ArrayList<Map>>)childData;
        this.context = context;
        this.questions = context.getResources().getStringArray(R.array.faq_questions);
        this.answers = context.getResources().getStringArray(R.array.faq_answers);
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.extraEntries.add(this.context.getResources().getString(R.string.faq_answers_03));
    }
    
    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return this.getChildData(groupPosition, childPosition);
    }
    
    public Map getChildData(final int groupPosition, final int childPosition) {
        return this.childData.get(groupPosition).get(childPosition);
    }
    
    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }
    
    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.faq_item_row, parent, false);
        }
        final TextView textView = (TextView)convertView.findViewById(R.id.itemName);
        final Map childData = this.getChildData(groupPosition, childPosition);
        // Html.fromHtml turns markup in the answer resource into styled text; an index past the
        // end of the array throws ArrayIndexOutOfBoundsException.
        textView.setText(Html.fromHtml(this.answers[((Integer)childData.get("itemName")).intValue()]));
        convertView.setTag(childPosition);
        return convertView;
    }
    
    @Override
    public int getChildrenCount(final int groupPosition) {
        // Any exception, such as a group index beyond childData or a null inner list, is reported
        // as 0 children and does not propagate.
        try {
            return this.childData.get(groupPosition).size();
        }
        catch (Exception ex) {
            return 0;
        }
    }
    
    @Override
    public Object getGroup(final int groupPosition) {
        return this.getGroupData(groupPosition);
    }
    
    public Map getGroupData(final int groupPosition) {
        return this.groupData.get(groupPosition);
    }
    
    @Override
    public int getGroupCount() {
        return this.groupData.size();
    }
    
    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }
    
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.faq_group_row, parent, false);
        }
        ((TextView)convertView.findViewById(R.id.group_name)).setText(this.questions[((Integer)this.getGroupData(groupPosition).get("groupName")).intValue()]);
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
