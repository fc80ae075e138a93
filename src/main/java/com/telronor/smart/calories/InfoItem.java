/*
 * The label and hint pair that InfoItemAdapter shows in one list row.
 */
package com.telronor.smart.calories;

public class InfoItem
{
    public String hint;
    public String label;
    
    public InfoItem() {
    }
    
    public InfoItem(final String label, final String hint) {
        this.label = label;
        this.hint = hint;
    }
}
