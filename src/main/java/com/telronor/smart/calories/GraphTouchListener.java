/*
 * Graph-area touch handler that branches on the static purchaseMode. In trial or subscribed mode
 * it selects and redraws the touched graph, and during a trial it adds one to the stored use
 * count. In buy mode it offers a purchase, and in any other mode a trial, each through a Yes/No
 * dialog.
 */
package com.telronor.smart.calories;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

class GraphTouchListener implements View.OnTouchListener {
    final TasksActivity activity;

    GraphTouchListener(TasksActivity activity) { this.activity = activity; }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // No action type is checked, so every motion event delivered, not only a tap, runs this
        // path.
        if (TasksActivity.purchaseMode == TasksActivity.MODE_TRIAL || TasksActivity.purchaseMode == TasksActivity.MODE_SUBSCRIBED) {
            TasksActivity.currentGraph = this.activity.findGraphIndex(event.getX(), event.getY());

            // With food profile 2, index 3 is remapped to 4; other profiles keep the index as
            // found.
            if (this.activity.profile.getFoodProfile() == 2) {
                if (TasksActivity.currentGraph == 3) {
                    TasksActivity.currentGraph = 4;
                }
            }

            EasyTracker.getTracker().sendEvent("Graph touch", String.valueOf(TasksActivity.purchaseMode), String.valueOf(this.activity.profile.getFoodProfile()), Long.valueOf(TasksActivity.currentGraph));
            this.activity.refreshGraph(true, TasksActivity.currentGraph);

            if (TasksActivity.purchaseMode == TasksActivity.MODE_TRIAL) {
                int purchaseInfo[] = AppDatabase.getPurchaseCounts(this.activity.skuIds);
                // Entry 1 is the count that ButtonClickListener compares with 30; e.g. 5 becomes 6
                // here, while entries 0, 2 and 3 are written back unchanged.
                AppDatabase.setPurchaseDetails(this.activity.skuIds[purchaseInfo[3]], purchaseInfo[0], (purchaseInfo[1] + 1), purchaseInfo[2]);
            }
        } else if (TasksActivity.purchaseMode == TasksActivity.MODE_BUY) {
            // Clears the graph selection before the dialog shows.
            TasksActivity.currentGraph = -1;

            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.activity);
            builder.setTitle("PRO edition");
            builder.setMessage("Do you want to buy PRO edition?");
            // The back key cannot dismiss the dialog; only Yes or No closes it.
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new BuyProClickListener(GraphTouchListener.this));
            builder.setNegativeButton("No", new DontBuyProClickListener(GraphTouchListener.this));
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            TasksActivity.currentGraph = -1;

            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.activity);
            builder.setTitle("PRO edition");
            builder.setMessage("Do you want to try PRO edition?");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new TryProClickListener(GraphTouchListener.this));
            builder.setNegativeButton("No", new DontTryProClickListener(GraphTouchListener.this));
            AlertDialog alert = builder.create();
            alert.show();
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
