package com.zalnotor.custom.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galdavia.ur.R;

/**
 * The built-in Urdu keyboard: its keys type into the registered field, which then no longer
 * opens the system keyboard.
 */
public class CustomKeyboard {

	private final Activity activity;
	private final KeyboardView keyboardView;
	private EditText editText;

	public CustomKeyboard(Activity activity, LatinKeyboardView keyboardView) {
		this.activity = activity;
		this.keyboardView = keyboardView;
		keyboardView.setKeyboard(new Keyboard(activity, R.xml.urdu_keyboard));
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
			@Override
			public void onKey(int primaryCode, int[] keyCodes) {
				if (editText == null) {
					return;
				}
				Editable text = editText.getText();
				// With no cursor in the field, keys type at its end.
				int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
				int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
				if (start < 0) {
					start = end = text.length();
				}
				if (primaryCode == Keyboard.KEYCODE_DELETE) {
					if (start != end) {
						text.delete(start, end);
					} else if (start > 0) {
						text.delete(start - 1, start);
					}
				} else if (primaryCode == Keyboard.KEYCODE_DONE) {
					// Done runs the field's own action, the search.
					hideCustomKeyboard();
					editText.onEditorAction(editText.getImeOptions() & EditorInfo.IME_MASK_ACTION);
				} else {
					text.replace(start, end, String.valueOf((char) primaryCode));
				}
			}

			@Override
			public void onPress(int primaryCode) {
			}

			@Override
			public void onRelease(int primaryCode) {
			}

			@Override
			public void onText(CharSequence text) {
			}

			@Override
			public void swipeLeft() {
			}

			@Override
			public void swipeRight() {
			}

			@Override
			public void swipeDown() {
			}

			@Override
			public void swipeUp() {
			}
		});
	}

	public void registerEditText(EditText editText) {
		this.editText = editText;
		editText.setShowSoftInputOnFocus(false);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showCustomKeyboard(v);
				} else {
					hideCustomKeyboard();
				}
			}
		});
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomKeyboard(v);
			}
		});
	}

	public void unregisterEditText(EditText editText) {
		editText.setShowSoftInputOnFocus(true);
		editText.setOnFocusChangeListener(null);
		editText.setOnClickListener(null);
		hideCustomKeyboard();
		this.editText = null;
	}

	public void showCustomKeyboard(View v) {
		keyboardView.setVisibility(View.VISIBLE);
		keyboardView.setEnabled(true);
		if (v != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void hideCustomKeyboard() {
		keyboardView.setVisibility(View.GONE);
		keyboardView.setEnabled(false);
	}

	public boolean isCustomKeyboardVisible() {
		return keyboardView.getVisibility() == View.VISIBLE;
	}
}
