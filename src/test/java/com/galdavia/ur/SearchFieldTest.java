/*
 * Tests the search field and the navigation around it. This covers dropdown suggestions and
 * picking one, leaving added words out, and suggestions typed with a different letter form. It
 * also covers word links and long-press that look up another word and switch mode, the previous
 * and clear buttons, and text sent from other apps. Helpers read the field's adapter, report a
 * dropdown pick, click the clickable span covering a given word, and build a child row of a result
 * group.
 */
package com.galdavia.ur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalnotor.ui.SlidingDrawer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SearchFieldTest extends DictionaryTestBase {

	/**
	 * Suggestions are whatever the field's adapter holds after typing and idling.
	 */
	private List<String> suggestions() {
		ListAdapter adapter = field().getAdapter();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add((String) adapter.getItem(i));
		}
		return items;
	}

	/** Puts the item in the field and reports the pick, as the dropdown does. */
	private void pick(String item) {
		field().setText(item);
		// The item is put in the field first, because the pick is reported with null parent and
		// view and position 0, which carry no item.
		field().getOnItemClickListener().onItemClick(null, null, 0, 0);
		idle();
	}

	private void clickLink(TextView view, String word) {
		Spanned text = (Spanned) view.getText();
		// Finds the span whose covered text equals the word; the first match is clicked.
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
				span.onClick(view);
				idle();
				return;
			}
		}
		// Fails loudly when no link covers the word, so a missing link is not mistaken for a
		// no-op.
		throw new AssertionError("no link " + word + " in " + text);
	}

	private View row(int group) {
		ExpandableListView list = view(R.id.expandable_list_view);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Builds child 0 of the group fresh, with no view to recycle.
		return adapter.getChildView(group, 0, false, null, list);
	}

	@Test
	public void englishSuggestionsAndPick() {
		start();
		type("goo");
		// Prefix matches in order; the second test shows "goodness" is an added word.
		assertEquals(List.of("good", "goodness"), suggestions());
		pick("good");
		assertEquals("اچھا", text(R.id.output_view));
	}

	@Test
	public void addedWordsCanBeLeftOutOfSuggestions() {
		start();
		android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("KEY_SHOW_ADDED_WORDS", false).commit();
		// Typed in capitals, yet "good" still matches, so prefix search ignores case.
		type("GOO");
		assertEquals(List.of("good"), suggestions());
	}

	@Test
	public void urduSuggestionsKeepTheTypedLettersAndPickTheStoredWord() {
		start();
		// Typed with Arabic kaf; the data stores Urdu keheh.
		type("كت");
		// Suggestions keep the typed letter forms, while the pick below puts the stored spelling
		// in the field.
		assertEquals(List.of("كتاب", "كتابیں"), suggestions());
		pick("كتاب");
		assertEquals("کتاب", field().getText().toString());
		assertEquals("کتاب", text(R.id.top_view));
		assertEquals("Book", text(R.id.bottom_view));
	}

	@Test
	public void linksAndLongPressLookUpTheirWords() {
		start();
		translate("good");
		// Each word of the example is a link.
		Spanned example = (Spanned) ((TextView) row(1).findViewById(R.id.bottom_view)).getText();
		// One link per word, as getModifiedLinkedString underlines each word.
		assertEquals(5, example.getSpans(0, example.length(), ClickableSpan.class).length);
		// Group 0 is antonyms; clicking a link looks up its word and fills the field.
		clickLink((TextView) row(0).findViewById(R.id.bottom_view), "Bad");
		assertEquals("Bad", field().getText().toString());
		assertEquals("برا", text(R.id.output_view));

		// The list now holds the groups of "bad": its adjective row has the top line "برا".
		row(1).performLongClick();
		idle();
		// Long-pressing a row switches to the other-language mode and shows that row's Urdu line.
		assertEquals(1, ((SlidingDrawer) view(R.id.sliding_drawer)).getDisplayedChild());
		assertEquals("برا", text(R.id.top_view));
		assertEquals("Bad", text(R.id.bottom_view));

		translate("اچھا");
		clickLink((TextView) view(R.id.bottom_view), "Nice");
		// Clicking an English link in the other mode switches back to English mode.
		assertEquals(0, ((SlidingDrawer) view(R.id.sliding_drawer)).getDisplayedChild());
		assertEquals("عمدہ", text(R.id.output_view));
	}

	@Test
	public void prevShowsTheEarlierWordAndClearEmptiesTheResult() {
		start();
		translate("good");
		click(R.id.button_prev);
		// With no earlier word the previous button only shows a not-found toast.
		assertEquals(activity.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
		translate("water");
		click(R.id.button_prev);
		// The previous button restores the earlier word, capitalised, with its meaning.
		assertEquals("Good", field().getText().toString());
		assertEquals("اچھا", text(R.id.output_view));
		click(R.id.button_clear);
		assertEquals("", field().getText().toString());
		assertEquals("", text(R.id.output_view));
		// After clear there is nothing to add, so the add button is disabled.
		assertFalse(view(R.id.button_add_to_studyplan).isEnabled());
	}

	@Test
	public void sentTextIsShownInTheModeOfItsTable() {
		// Surrounding spaces are trimmed; the mode follows the table the text is found in, here
		// the other language.
		start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, " پانی "));
		assertEquals(1, ((SlidingDrawer) view(R.id.sliding_drawer)).getDisplayedChild());
		assertEquals("پانی", text(R.id.top_view));
		assertEquals("Water", text(R.id.bottom_view));

		// newIntent reaches the running activity; an English word switches it back to mode 0.
		controller.newIntent(new Intent(activity, DictionaryActivity.class)
				.setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "morning"));
		idle();
		assertEquals(0, ((SlidingDrawer) view(R.id.sliding_drawer)).getDisplayedChild());
		assertEquals("Morning", field().getText().toString());
		assertEquals("صبح", text(R.id.output_view));
	}
}
