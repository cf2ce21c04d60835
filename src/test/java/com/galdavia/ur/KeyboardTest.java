/*
 * Tests the keyboard choice tied to switching into the other language. Opening the drawer clears
 * the field and, the first time, asks for the built-in or the phone keyboard. The built-in
 * keyboard is driven by calling its action listener through reflection, because the view's getter
 * for it is protected. The tests cover typing, delete and done keys, how back-press and window
 * focus change keyboard visibility, and what is stored when the phone keyboard is kept with the
 * popup turned off.
 */
package com.galdavia.ur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;

import com.zalnotor.ui.SlidingDrawer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

public class KeyboardTest extends DictionaryTestBase {

	private SlidingDrawer drawer() {
		return view(R.id.sliding_drawer);
	}

	/** Picks a keyboard in the first-time dialog and presses one of its buttons. */
	private void choose(AlertDialog dialog, int radioButtonId, int button) {
		((RadioButton) dialog.findViewById(radioButtonId)).setChecked(true);
		// button is one of the AlertDialog.BUTTON_* constants.
		dialog.getButton(button).performClick();
		idle();
	}

	/** Reports a key to the keyboard's listener, as the view does when the key is touched. */
	private void press(KeyboardView keyboard, int code) throws Exception {
		// Declared on KeyboardView itself, so getDeclaredMethod finds it there; setAccessible
		// opens the protected getter.
		Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		listener.setAccessible(true);
		((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(code, new int[] {code});
		idle();
	}

	@Test
	public void switchAndBuiltInKeyboard() throws Exception {
		start();
		KeyboardView keyboard = view(R.id.keyboardview);
		type("good");
		drawer().open();
		idle();
		assertEquals("", field().getText().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		choose(ShadowAlertDialog.getLatestAlertDialog(), R.id.rb_bulitin_kb, AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, keyboard.getVisibility());

		// Five letter presses with the last one doubled, then delete removes the extra letter,
		// leaving four.
		press(keyboard, 'ک');
		press(keyboard, 'ت');
		press(keyboard, 'ا');
		press(keyboard, 'ب');
		press(keyboard, 'ب');
		press(keyboard, Keyboard.KEYCODE_DELETE);
		assertEquals("کتاب", field().getText().toString());
		// The done key runs the translation, like the translate button.
		press(keyboard, Keyboard.KEYCODE_DONE);
		assertEquals("کتاب", text(R.id.top_view));
		assertEquals("Book", text(R.id.bottom_view));

		click(R.id.button_clear);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		// Back with the built-in keyboard showing hides it instead of closing the activity.
		activity.onBackPressed();
		assertEquals(View.GONE, keyboard.getVisibility());
		assertFalse(activity.isFinishing());
		// The window regaining focus syncs the keyboard with the empty field.
		activity.onWindowFocusChanged(true);
		assertEquals(View.VISIBLE, keyboard.getVisibility());

		type("کتاب");
		// Closing the drawer returns to English mode. It clears the field, hides the built-in
		// keyboard and lets the phone keyboard show on focus again.
		drawer().close();
		idle();
		assertEquals("", field().getText().toString());
		assertEquals(0, drawer().getDisplayedChild());
		assertEquals(View.GONE, keyboard.getVisibility());
		assertTrue(field().getShowSoftInputOnFocus());
		// Index 1 records the built-in choice made in the dialog.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("KEY_SELECTED_KEYBOARD_INDEX", -1));
	}

	@Test
	public void dontShowAgainWithThePhoneKeyboardIsKept() {
		start();
		drawer().open();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing OK with no keyboard chosen keeps the dialog open.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// With nothing chosen the dialog stays and asks for a choice.
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.please_choose_a_keyboard),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The negative button with the phone keyboard chosen closes the dialog for good.
		choose(dialog, R.id.rb_phone_kb, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		assertFalse(preferences.getBoolean("KEY_SHOW_BUILTIN_KEYBOARD_POPUP", true));
		assertFalse(preferences.getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true));
		// Index 0 records the phone keyboard, and the built-in view stays hidden.
		assertEquals(0, preferences.getInt("KEY_SELECTED_KEYBOARD_INDEX", -1));
		assertEquals(View.GONE, view(R.id.keyboardview).getVisibility());
	}
}
