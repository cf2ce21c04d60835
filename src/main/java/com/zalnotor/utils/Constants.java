/*
 * Holds a shared static array of language codes.
 */
package com.zalnotor.utils;

public class Constants {

	/** Language codes whose own typeface is used in the search field. */
	public static final String[] TO_FONT_IN_SEARCH_FIELD = {"ur"};
}
