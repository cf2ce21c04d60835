/*
 * Maps the platform sliding drawer onto a child index: index 1 opens it, any other index closes
 * it, and reading back gives 1 only while opened.
 */
package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The language switch: closed is child 0 (English mode), opened is child 1 (the other language).
 */
public class SlidingDrawer extends android.widget.SlidingDrawer {

	public SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Opening or closing runs the drawer's listeners only when the state changes. */
	public void setDisplayedChild(int child) {
		if (child == 1) {
			open();
		} else {
			close();
		}
	}

	/**
	 * Reads live drawer state, so mid-animation this reports the current opened flag.
	 */
	public int getDisplayedChild() {
		return isOpened() ? 1 : 0;
	}
}
