/*
 * Binds an array of InfoItem to list rows inflated from a layout the caller chooses, which must
 * contain infoLabel and infoValue text views. Each new row stores an InfoViewHolder in its tag, so
 * recycled rows skip the view lookups.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class InfoItemAdapter extends ArrayAdapter
{
    Context context;
    int layoutResourceId;
    InfoItem[] items = null;
    
    public InfoItemAdapter(final Context context, final int layoutResourceId, final InfoItem[] items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // The context must be an Activity; any other Context fails this cast.
            convertView = ((Activity)this.context).getLayoutInflater().inflate(this.layoutResourceId, parent, false);
            final InfoViewHolder holder = new InfoViewHolder();
            holder.label = (TextView)convertView.findViewById(R.id.infoLabel);
            holder.value = (TextView)convertView.findViewById(R.id.infoValue);
            convertView.setTag(holder);
        }
        final InfoItem infoItem = this.items[position];
        final InfoViewHolder holder = (InfoViewHolder)convertView.getTag();
        holder.label.setText(infoItem.label);
        // Set as a hint, not as text, so it shows only while the value view is empty.
        holder.value.setHint(infoItem.hint);
        return convertView;
    }
}
