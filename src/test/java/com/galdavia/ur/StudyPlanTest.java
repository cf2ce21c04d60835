/*
 * Checks the study-plan toggle and the lookup history against the activity's database.
 * listenToTheTab reaches the private tab manager by reflection and pushes a screen whose
 * broadcasts go into messages, so the test can see what the tab hands on after a toggle. words()
 * reads a history table in time order, and both tests assert on exactly that order.
 */
package com.galdavia.ur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.Button;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.zalnotor.db.DatabaseAccessor;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class StudyPlanTest extends DictionaryTestBase {

	/**
	 * Never cleared, so it gathers messages from every listener pushed during a test.
	 */
	private final List<String> messages = new ArrayList<String>();

	/** Puts a screen on the lookup tab that records the messages the tab hands on. */
	private void listenToTheTab() throws Exception {
		// The field is private, so reflection is needed, and the test breaks if the field is
		// renamed.
		java.lang.reflect.Field field = DictionaryActivity.class.getDeclaredField("tabRootManager");
		field.setAccessible(true);
		AbstractTabRootManager tab = (AbstractTabRootManager) field.get(activity);
		tab.pushViewController(new AbstractViewController(tab, R.layout.settings) {
			@Override
			public void broadcastMessageReceived(String info, String data) {
				messages.add(info);
			}
		});
	}

	private List<String> words(String table) {
		List<String> words = new ArrayList<String>();
		// The table name is concatenated into the SQL, so only the fixed names "history" and
		// "history_other" are passed in. Rows come back oldest first.
		Cursor cursor = activity.getDatabaseAccessor().getReadableDatabase()
				.rawQuery("SELECT word FROM " + table + " ORDER BY time", null);
		while (cursor.moveToNext()) {
			words.add(cursor.getString(0));
		}
		cursor.close();
		return words;
	}

	@Test
	public void addAndRemoveInBothLanguages() throws Exception {
		start();
		click(R.id.button_add_to_studyplan);
		assertEquals(activity.getString(R.string.message_no_text_to_add_to_study_plan), ShadowToast.getTextOfLatestToast());

		translate("good");
		assertEquals(List.of("good"), words("history"));
		Button button = view(R.id.button_add_to_studyplan);
		assertEquals(activity.getString(R.string.add_to_study_plan), button.getText().toString());
		listenToTheTab();
		button.performClick();
		idle();
		// The word was added as "Good", with its first letter capitalised. After removal, the
		// check for "good" must be false.
		assertTrue(activity.getDatabaseAccessor().isInStudyPlan("Good"));
		assertEquals(activity.getString(R.string.remove_from_study_plan), button.getText().toString());
		// Exactly one broadcast, the study-plan update key, reaches the listening screen.
		assertEquals(List.of("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME"), messages);
		button.performClick();
		idle();
		assertFalse(activity.getDatabaseAccessor().isInStudyPlan("good"));
		assertEquals(activity.getString(R.string.add_to_study_plan), button.getText().toString());
		activity.onBackPressed();

		translate("اچھا");
		// Urdu lookups go to history_other, not history.
		assertEquals(List.of("اچھا"), words("history_other"));
		listenToTheTab();
		button.performClick();
		idle();
		assertTrue(activity.getDatabaseAccessor().isInStudyPlanOther("اچھا"));
		assertEquals(activity.getString(R.string.remove_from_study_plan), button.getText().toString());
		// The count covers every broadcast recorded since the first listener was pushed.
		assertEquals(3, messages.size());
		activity.onBackPressed();
		translate("اچھا");
		// After going back and translating again, the label is read from the stored state and
		// still offers removal.
		assertEquals(activity.getString(R.string.remove_from_study_plan), button.getText().toString());
		button.performClick();
		idle();
		assertFalse(activity.getDatabaseAccessor().isInStudyPlanOther("اچھا"));
	}

	@Test
	public void historyKeepsOnlyTheNewestEntries() {
		start();
		DatabaseAccessor db = activity.getDatabaseAccessor();
		// The last argument caps the table: three rows for history and one for history_other.
		db.addToHistory("1", "good", 1, 3);
		db.addToHistory("2", "water", 2, 3);
		db.addToHistory("3", "morning", 3, 3);
		// Re-adding id 1 at time 4 moves "good" rather than duplicating it. The newest three by
		// time are then morning (3), good (4) and bad (5), so water (2) drops out.
		db.addToHistory("1", "good", 4, 3);
		db.addToHistory("4", "bad", 5, 3);
		assertEquals(List.of("morning", "good", "bad"), words("history"));
		db.addToHistoryOther("1", "اچھا", 1, 1);
		db.addToHistoryOther("2", "پانی", 2, 1);
		// With a cap of 1, only the later row, at time 2, remains.
		assertEquals(List.of("پانی"), words("history_other"));
	}
}
