package com.zalnotor.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import com.galdavia.ur.DictionaryActivity;

import java.util.List;

/**
 * Suggestions for the search field. The lists come already searched from the database, so the
 * filter shows them as they are. Rows of the other language use its typeface and gravity.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

	private final DictionaryActivity dictionaryActivity;
	private final List<String> shownWords;
	private final boolean isEnglish;

	public AutoCompleteAdapter(DictionaryActivity dictionaryActivity, AutoCompleteTextView inputField,
			int resource, List<String> words, boolean isEnglish) {
		this(dictionaryActivity, inputField, resource, words, words, isEnglish);
	}

	/** storedWords are the database spellings behind shownWords; the caller maps them back. */
	public AutoCompleteAdapter(DictionaryActivity dictionaryActivity, AutoCompleteTextView inputField,
			int resource, List<String> shownWords, List<String> storedWords, boolean isEnglish) {
		super(dictionaryActivity, resource, shownWords);
		this.dictionaryActivity = dictionaryActivity;
		this.shownWords = shownWords;
		this.isEnglish = isEnglish;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		if (!isEnglish) {
			view.setTypeface(dictionaryActivity.getToTypeface());
			view.setGravity(dictionaryActivity.getGravity());
		}
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				results.values = shownWords;
				results.count = shownWords.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
