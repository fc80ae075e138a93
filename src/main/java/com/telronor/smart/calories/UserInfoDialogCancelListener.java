/*
 * Dialog button handler that cancels the dialog, which dismisses it and fires any cancel listener
 * attached to it.
 */
package com.telronor.smart.calories;

import android.content.DialogInterface;

class UserInfoDialogCancelListener implements DialogInterface.OnClickListener {
    final UserInfo info;

    UserInfoDialogCancelListener(UserInfo userInfo) {
        this.info = userInfo;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
