/*
 * Robolectric tests for the FAQ screen, reached from the diary's menu, the diary's recommend
 * button and the search screen's recommend button. faqStartedBy turns the intent the caller last
 * started into a running FaqActivity. check compares each of the 19 groups with the resource
 * arrays through an order mapping, opens each closed group by a click, compares its answer with
 * the HTML-rendered text, and then closes the screen.
 */
package com.telronor.smart.calories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {

	static FaqActivity faqStartedBy(Activity activity) {
		// Takes the next started intent, so each FAQ must be read before the caller starts
		// anything else.
		Intent faq = shadowOf(activity).getNextStartedActivity();
		assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
		return Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
	}

	/** Checks the questions in their order, the first `open` of them open, and opens each one's answer. */
	static void check(FaqActivity faq, int[] order, int open) {
		String[] questions = faq.getResources().getStringArray(R.array.faq_questions);
		String[] answers = faq.getResources().getStringArray(R.array.faq_answers);
		ExpandableListView list = faq.expandableList;
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(19, adapter.getGroupCount());
		// order[g] is the index in the string arrays that group g should show. For example, the
		// search screen's order puts question 8 first, then question 6.
		for (int g = 0; g < 19; g++) {
			TextView question = adapter.getGroupView(g, false, null, list).findViewById(R.id.group_name);
			assertEquals(questions[order[g]], question.getText().toString());
			assertEquals(g < open, list.isGroupExpanded(g));
			if (g >= open)
				list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
			assertTrue(list.isGroupExpanded(g));
			TextView answer = adapter.getChildView(g, 0, true, null, list).findViewById(R.id.itemName);
			// Answers are stored as HTML, so the check compares their rendered text.
			assertEquals(Html.fromHtml(answers[order[g]]).toString(), answer.getText().toString());
		}
		faq.findViewById(R.id.close_button).performClick();
		assertTrue(faq.isFinishing());
	}

	@Test
	public void menuOpensTheFaqInItsOrderTheSearchScreenInTheOtherWithTheFirstTwoOpen() {
		Host.prepare();
		TasksActivity diary = Host.openDiary(Host.start());
		// Consumes the profile-with-terms intent that the first start opens, so that the next
		// intent read is the FAQ's.
		shadowOf((Activity) diary).getNextStartedActivity(); // the profile with the terms
		int[] normal = new int[19];
		for (int i = 0; i < 19; i++)
			normal[i] = i;

		shadowOf((Activity) diary).clickMenuItem(R.id.faq);
		check(faqStartedBy(diary), normal, 0);
		diary.findViewById(R.id.recommend_button).performClick();
		check(faqStartedBy(diary), normal, 0);

		diary.findViewById(R.id.search_button).performClick();
		Intent searchIntent = shadowOf((Activity) diary).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
		search.findViewById(R.id.recommend_button).performClick();
		// From the search screen the first two groups are already open, and the rest keep their
		// normal order.
		check(faqStartedBy(search), new int[] {8, 6, 0, 1, 2, 3, 4, 5, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18}, 2);
	}
}
