package com.zalnotor.items;

import java.util.List;

/**
 * One group of the word details list: its title key and its rows, each a list of strings whose
 * first entry is the top line.
 */
public class ListItem {

	private String key;
	private List<List<String>> vals;
	private boolean firstTime;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public List<List<String>> getVals() {
		return vals;
	}

	public void setVals(List<List<String>> vals) {
		this.vals = vals;
	}

	public boolean isFirstTime() {
		return firstTime;
	}

	public void setFirstTime(boolean firstTime) {
		this.firstTime = firstTime;
	}
}
