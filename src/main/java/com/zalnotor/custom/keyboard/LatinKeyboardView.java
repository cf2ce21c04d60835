package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/** The view of the built-in keyboard; CustomKeyboard gives it the Urdu key layout. */
public class LatinKeyboardView extends KeyboardView {

	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
