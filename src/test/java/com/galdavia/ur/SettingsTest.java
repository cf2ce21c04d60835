/*
 * Tests the settings screen reached from the options menu: opening and leaving it, and the effect
 * of its controls. These include auto-search, the English font factor, links, and a theme read by
 * the next lookup screen. Controls are found by label inside the settings container, so the tests
 * depend on label text and on each seek bar or group coming right after its label.
 */
package com.galdavia.ur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class SettingsTest extends DictionaryTestBase {

	private void openSettings() {
		// RoboMenu is a fake menu; item 0 is taken to be the settings entry.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.getItem(0));
		idle();
	}

	/** The settings control that follows the label, or the switch with that label. */
	private View control(String label) {
		ViewGroup settings = view(R.id.settings_container);
		for (int i = 0; i < settings.getChildCount(); i++) {
			View child = settings.getChildAt(i);
			if (child instanceof android.widget.TextView
					&& label.equals(((android.widget.TextView) child).getText().toString())) {
				// A check box is both a TextView and a CompoundButton, so it is returned itself; a
				// plain label returns the next child.
				return child instanceof CompoundButton ? child : settings.getChildAt(i + 1);
			}
		}
		throw new AssertionError("no control " + label);
	}

	private void toggle(String label) {
		control(label).performClick();
		idle();
	}

	@Test
	public void menuOpensSettingsAndBackReturns() {
		start();
		openSettings();
		assertTrue(activity.isShowingSettings());
		// Opening settings twice still needs only one back press to return.
		openSettings();
		activity.onBackPressed();
		assertFalse(activity.isShowingSettings());
		assertTrue(view(R.id.input_text_view).isShown());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void autoSearchOffStopsSuggestions() {
		start();
		openSettings();
		toggle("Search while typing");
		activity.onBackPressed();
		type("goo");
		// With auto-search off, typing gives no suggestions and leaves adding disabled.
		assertEquals(0, field().getAdapter().getCount());
		assertFalse(view(R.id.button_add_to_studyplan).isEnabled());
		openSettings();
		toggle("Search while typing");
		activity.onBackPressed();
		type("good");
		// Turned back on, "good" gives its two suggestions.
		assertEquals(2, field().getAdapter().getCount());
	}

	@Test
	public void englishFontFactorResizesTheFieldAtOnce() {
		start();
		float before = field().getTextSize();
		View input = field();
		openSettings();
		((SeekBar) control(activity.getString(R.string.font_size_english))).setProgress(150);
		// The 0.5 pixel tolerance absorbs rounding of the scaled size.
		assertEquals(before * 2, ((android.widget.TextView) input).getTextSize(), 0.5f);
	}

	@Test
	public void linksOffShowsPlainTranslations() {
		start();
		openSettings();
		toggle("Words as links");
		activity.onBackPressed();
		translate("اچھا");
		assertEquals("Good, Fine, Nice", text(R.id.bottom_view));
		// With links off the bottom line is plain text, not a Spanned with link spans.
		assertFalse(((android.widget.TextView) view(R.id.bottom_view)).getText() instanceof Spanned);
	}

	@Test
	public void themeOneIsUsedByTheNextLookupScreen() {
		start();
		openSettings();
		ViewGroup themes = (ViewGroup) control(activity.getString(R.string.theme_style));
		// The second button has id 2, so values[1] is stored.
		themes.getChildAt(1).performClick();
		// The activity is destroyed and rebuilt, because the theme is read when the lookup screen
		// is created.
		controller.pause().stop().destroy();
		start();
		assertEquals(R.drawable.background_super_hero,
				shadowOf(view(R.id.meanings_container).getBackground()).getCreatedFromResId());
		assertNotEquals(activity.getMainTextColor(), android.graphics.Color.BLACK);
	}
}
