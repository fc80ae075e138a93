/*
 * Holds the two text views of one info row, kept in that row's tag.
 */
package com.telronor.smart.calories;

import android.widget.TextView;

class InfoViewHolder
{
    TextView label;
    TextView value;
}
