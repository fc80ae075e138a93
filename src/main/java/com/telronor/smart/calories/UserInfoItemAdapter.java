/*
 * InfoItemAdapter subclass that adds only a reference to the owning UserInfo screen; all list
 * behavior comes from the parent class.
 */
package com.telronor.smart.calories;

import android.content.Context;

class UserInfoItemAdapter extends InfoItemAdapter {
    final UserInfo info;

    UserInfoItemAdapter(UserInfo userInfo, Context context, int textViewResourceId, InfoItem[] objects) {
        super(context, textViewResourceId, objects);
        this.info = userInfo;
    }
}
