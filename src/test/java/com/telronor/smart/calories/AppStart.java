/*
 * Drives the app from launch into the diary and prints what it shows, asserting nothing.
 * Host.prepare must run before Host.start, which returns the intent StartActivity launched; if
 * that intent is null, the run stops there. Otherwise the intent opens TasksActivity. The date
 * button, each tab label, every meal group row and the first activity the diary started are then
 * read back from its views.
 */
package com.telronor.smart.calories;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from its launcher, StartActivity, under Robolectric, with the host's
 * part from Host, and prints what the diary shows and which screen was opened over it.
 * Run it with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Host.prepare();
		Intent next = Host.start();
		if (next == null) {
			System.out.println("StartActivity opened nothing");
			return;
		}
		TasksActivity diary = Host.openDiary(next);
		StringBuilder out = new StringBuilder("\n== " + diary.getString(R.string.app_name) + ": the diary ==\n");
		out.append("date: ").append(diary.dateButton.getText()).append('\n');
		out.append("tabs:");
		for (int i = 0; i < diary.tabHost.getTabWidget().getTabCount(); i++)
			out.append("  ").append(((TextView) diary.tabHost.getTabWidget().getChildTabViewAt(i)
					.findViewById(R.id.tabsText)).getText());
		out.append("  (current: ").append(diary.tabHost.getCurrentTabTag()).append(")\n");
		ExpandableListAdapter adapter = diary.expandableList.getExpandableListAdapter();
		// Each group row is built by the adapter with no view to reuse, so group_name and
		// meals_count show what the list itself would render.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			View row = adapter.getGroupView(g, false, null, diary.expandableList);
			out.append("  ").append(((TextView) row.findViewById(R.id.group_name)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.meals_count)).getText()).append('\n');
		}
		// getNextStartedActivity gives the first activity the diary started, and SHOW_TERMS tells
		// whether it was opened with the terms of use.
		Intent over = shadowOf((Activity) diary).getNextStartedActivity();
		out.append("opened over it: ").append(over == null ? "nothing" : over.getComponent().getShortClassName()
				+ (over.getBooleanExtra("SHOW_TERMS", false) ? " (with the terms of use)" : "")).append('\n');
		System.out.println(out);
	}
}
