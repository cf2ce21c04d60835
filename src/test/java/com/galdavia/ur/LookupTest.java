/*
 * Checks lookups end to end against the app's word data. It covers an empty field; an English word
 * with its meaning, phonetics and detail groups; case-insensitive search; preferences that hide
 * parts; the reverse direction after switching the drawer; a two-word phrase; and an unknown word.
 */
package com.galdavia.ur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LookupTest extends DictionaryTestBase {

	/**
	 * Reads group titles in adapter order, so the asserted lists also check section order.
	 */
	private List<String> groupKeys() {
		ExpandableListAdapter adapter = ((ExpandableListView) view(R.id.expandable_list_view)).getExpandableListAdapter();
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			keys.add((String) adapter.getGroup(i));
		}
		return keys;
	}

	@Test
	public void startShowsTheLookupScreen() {
		start();
		assertNotNull(view(R.id.input_text_view));
		// Translating an empty field shows a toast instead of a result.
		click(R.id.button_translate);
		assertEquals(activity.getString(R.string.message_no_text_to_translate), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void englishWordShowsMeaningPhoneticsAndGroups() {
		start();
		translate("good");
		assertEquals("اچھا", text(R.id.output_view));
		assertEquals("/ɡʊd/", text(R.id.phonetics_view));
		// Antonyms, example and definition come before the part-of-speech groups.
		assertEquals(List.of("ANTONYMS", "EXAMPLE", "DEFINITION", "ADJECTIVE", "NOUN"), groupKeys());
		assertEquals(View.VISIBLE, view(R.id.button_share).getVisibility());
		assertEquals(activity.getString(R.string.add_to_study_plan), text(R.id.button_add_to_studyplan));
	}

	@Test
	public void englishLookupIgnoresLetterCase() {
		start();
		translate("WATER");
		assertEquals("پانی", text(R.id.output_view));
	}

	@Test
	public void turnedOffPartsAreLeftOut() {
		start();
		// Written after start but before the lookup, so the next translation reads the new values.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("KEY_SHOW_PHONETICS", false).putBoolean("KEY_SHOW_ANTONYMS", false)
				.putBoolean("KEY_SHOW_EXAMPLE", false).putBoolean("KEY_SHOW_DEFINITIONS", false).commit();
		translate("good");
		assertEquals("", text(R.id.phonetics_view));
		// Only part-of-speech groups remain when the four optional parts are off.
		assertEquals(List.of("ADJECTIVE", "NOUN"), groupKeys());
	}

	@Test
	public void urduWordShowsItsTranslationsMainFirst() {
		start();
		((com.zalnotor.ui.SlidingDrawer) view(R.id.sliding_drawer)).setDisplayedChild(1);
		idle();
		translate("اچھا");
		assertEquals("اچھا", text(R.id.top_view));
		// The main translation comes first, then the others, joined by ", ".
		assertEquals("Good, Fine, Nice", text(R.id.bottom_view));
		assertEquals(List.of("ANTONYMS", "ADJECTIVE"), groupKeys());
	}

	@Test
	public void phraseShowsEachWordWithItsTranslations() {
		start();
		translate("good morning");
		// Each word is followed by its translation in brackets, and pairs are joined by " ,".
		assertEquals("good(اچھا) ,morning(صبح)", text(R.id.top_view));
		assertEquals(View.VISIBLE, view(R.id.meaning_container_other).getVisibility());
	}

	@Test
	public void unknownWordGivesNotFound() {
		start();
		translate("zzzz");
		assertEquals(activity.getString(R.string.message_no_word_found), ShadowToast.getTextOfLatestToast());
		// The result view stays empty and a not-found toast is shown.
		assertTrue(text(R.id.output_view).isEmpty());
	}
}
