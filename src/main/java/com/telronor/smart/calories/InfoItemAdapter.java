package com.telronor.smart.calories;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows InfoItem rows and reuses recycled row views through an InfoViewHolder tag.
 */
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
    public View getView(final int position, View inflate, final ViewGroup viewGroup) {
        if (inflate == null) {
            // The context must be an Activity; any other Context throws ClassCastException here.
            inflate = ((Activity)this.context).getLayoutInflater().inflate(this.layoutResourceId, viewGroup, false);
            final InfoViewHolder tag = new InfoViewHolder();
            tag.label = (TextView)inflate.findViewById(R.id.infoLabel);
            tag.value = (TextView)inflate.findViewById(R.id.infoValue);
            inflate.setTag(tag);
        }
        final InfoItem infoItem = this.items[position];
        final InfoViewHolder tag2 = (InfoViewHolder)inflate.getTag();
        tag2.label.setText(infoItem.label);
        // The item's hint is applied as the value view's hint; the value's text is not set here.
        tag2.value.setHint(infoItem.hint);
        return inflate;
    }
}
