package com.telronor.smart.calories;

import android.content.Intent;
import android.view.View;

class FaqClickListener2 implements View.OnClickListener {
    final TasksActivity activity;

    FaqClickListener2(TasksActivity context) {
        this.activity = context;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.activity.appContext, FaqActivity.class);
        this.activity.startActivity(intent);
    }
}
