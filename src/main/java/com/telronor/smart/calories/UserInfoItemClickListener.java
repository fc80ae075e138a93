/*
 * Turns a tap on a profile row into a chooser screen: the row position selects which profile value
 * and units flag go into the intent and which request code the result carries back to UserInfo.
 */
package com.telronor.smart.calories;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class UserInfoItemClickListener implements AdapterView.OnItemClickListener {
    final UserInfo info;

    UserInfoItemClickListener(UserInfo userInfo) {
        this.info = userInfo;
    }

    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Intent intent = new Intent(this.info.getApplicationContext(), UserInfoChooseData.class);
        // Set once before the switch, so every branch that reuses this intent sends its row
        // position.
        intent.putExtra("UserInfoChooseDataType", position);
        // Request codes are the position times 100, except row 1 which uses 150; for example,
        // tapping row 4 sends the height and units flag and comes back with code 400.
        switch (position) {
            case 0:
                intent.putExtra("Units", UserInfo.userProfile.isMetricUnits());
                this.info.startActivityForResult(intent, 100);
                return;
            case 1:
                // Row 1 edits the birthday in the date picker instead, so the prepared chooser
                // intent and its data type extra go unused.
                Intent dateIntent = new Intent(this.info.getApplicationContext(), myDatePicker.class);
                dateIntent.putExtra("CurrentDate", UserInfo.userProfile.getBirthday());
                this.info.startActivityForResult(dateIntent, 150);
                return;
            case 2:
                intent.putExtra("Sex", UserInfo.userProfile.isMale());
                this.info.startActivityForResult(intent, 200);
                return;
            case 3:
                intent.putExtra("Activity", UserInfo.userProfile.getActivityLevel());
                this.info.startActivityForResult(intent, 300);
                return;
            case 4:
                intent.putExtra("Height", UserInfo.userProfile.getHeight());
                intent.putExtra("Units", UserInfo.userProfile.isMetricUnits());
                this.info.startActivityForResult(intent, 400);
                return;
            case 5:
                intent.putExtra("Weight", UserInfo.userProfile.getWeight());
                intent.putExtra("Units", UserInfo.userProfile.isMetricUnits());
                this.info.startActivityForResult(intent, 500);
                return;
            case 6:
                intent.putExtra("GoalWeight", UserInfo.userProfile.getTargetWeight());
                intent.putExtra("Units", UserInfo.userProfile.isMetricUnits());
                this.info.startActivityForResult(intent, 600);
                return;
            case 7:
                intent.putExtra("FoodProfiles", UserInfo.userProfile.getFoodProfile());
                this.info.startActivityForResult(intent, 700);
                return;
            case 8:
                intent.putExtra("GoalCalories", UserInfo.userProfile.getDailyGoal());
                this.info.startActivityForResult(intent, 800);
                return;
            // Any other position starts no screen.
            default:
                return;
        }
    }
}
