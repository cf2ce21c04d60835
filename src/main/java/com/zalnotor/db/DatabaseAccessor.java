package com.zalnotor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The dictionary database: English words (eng), words of the other language (other), the
 * translations between them, history and study plan. It is made from assets/dictionary.sql on
 * first use.
 */
public class DatabaseAccessor extends SQLiteOpenHelper {

	private static final String SCRIPT = "dictionary.sql";
	private final Context context;
	private final SQLiteDatabase db;

	public DatabaseAccessor(Context context) {
		super(context, "dictionary.db", null, 1);
		this.context = context;
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		try {
			InputStream in = context.getAssets().open(SCRIPT);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			for (String statement : out.toString("UTF-8").replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
				if (statement.trim().length() > 0) {
					database.execSQL(statement);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	public void closeDB() {
		close();
	}

	private List<String> list(String sql, String... args) {
		List<String> result = new ArrayList<String>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				result.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	private String single(String sql, String... args) {
		List<String> result = list(sql, args);
		return result.isEmpty() ? null : result.get(0);
	}

	public boolean isEnglishWord(String word) {
		return single("SELECT word FROM eng WHERE word = ?", word) != null;
	}

	public boolean isOtherWord(String word) {
		return single("SELECT word FROM other WHERE word = ?", word) != null;
	}

	/** Adds to words up to count English words that start with text, ignoring letter case. */
	public void searchEnglishWords(String text, int count, List<String> words, boolean isShowAddedWords) {
		words.addAll(list("SELECT word FROM eng WHERE word LIKE ? AND (added = 0 OR ? = 'true') ORDER BY word LIMIT ?",
				text + "%", String.valueOf(isShowAddedWords), String.valueOf(count)));
	}

	public List<String> searchOtherWords(String text, int count, boolean isShowAddedWords) {
		return searchOtherWords(text, text, count, isShowAddedWords);
	}

	/** Words that start with the typed text or with its formatted form queryText. */
	public List<String> searchOtherWords(String text, String queryText, int count, boolean isShowAddedWords) {
		return list("SELECT word FROM other WHERE (word LIKE ? OR word LIKE ?) AND (added = 0 OR ? = 'true') ORDER BY word LIMIT ?",
				text + "%", queryText + "%", String.valueOf(isShowAddedWords), String.valueOf(count));
	}

	/**
	 * Returns [serial, meaning, phonetics, groups JSON, antonyms JSON, example, definitions JSON],
	 * with what the flags turn off left null, or null when the word is missing.
	 */
	public String[] getDataFromWord(String word, boolean isShowPhonetics, boolean isShowAntonyms,
			boolean isShowExample, boolean isShowDefinitions) {
		Cursor cursor = db.rawQuery("SELECT serial, meaning, phonetics, groups, antonyms, example, definitions FROM eng WHERE word = ?",
				new String[] {word});
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new String[] {cursor.getString(0), cursor.getString(1),
					isShowPhonetics ? cursor.getString(2) : null, cursor.getString(3),
					isShowAntonyms ? cursor.getString(4) : null,
					isShowExample ? cursor.getString(5) : null,
					isShowDefinitions ? cursor.getString(6) : null};
		} finally {
			cursor.close();
		}
	}

	/**
	 * The same array for a word of the other language: serial, groups and antonyms. Those words
	 * have no phonetics, so the phonetics flag leaves nothing to show.
	 */
	public String[] getDataFromOtherWord(String word, boolean isShowPhonetics, boolean isShowAntonyms) {
		Cursor cursor = db.rawQuery("SELECT serial, groups, antonyms FROM other WHERE word = ?", new String[] {word});
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new String[] {cursor.getString(0), null, null, cursor.getString(1),
					isShowAntonyms ? cursor.getString(2) : null, null, null};
		} finally {
			cursor.close();
		}
	}

	public List<String> searchEnglishFromOtherWords(String word) {
		return list("SELECT eng FROM translation WHERE other = ? ORDER BY rowid", word);
	}

	/** The main English word of the other-language entry with this serial. */
	public String getEnglisWordFromSerial(String serial) {
		return single("SELECT e.word FROM other o JOIN eng e ON e.serial = o.eng_serial WHERE o.serial = ?", serial);
	}

	/**
	 * For each word found, a list of the stored word followed by its translations. The words come
	 * with apostrophes doubled, as for SQL text; they are bound as parameters, so that is undone.
	 */
	public List<List<String>> getDataFromWords(String[] words, boolean isEnglish) {
		List<List<String>> result = new ArrayList<List<String>>();
		for (String word : words) {
			word = word.replace("''", "'");
			String stored = single(isEnglish ? "SELECT word FROM eng WHERE word = ?" : "SELECT word FROM other WHERE word = ?", word);
			if (stored != null) {
				List<String> entry = new ArrayList<String>();
				entry.add(stored);
				entry.addAll(list(isEnglish ? "SELECT other FROM translation WHERE eng = ? ORDER BY rowid"
						: "SELECT eng FROM translation WHERE other = ? ORDER BY rowid", stored));
				result.add(entry);
			}
		}
		return result;
	}

	public void addToHistory(String serial, String word, long time, int maximumEntries) {
		addToHistory("history", serial, word, time, maximumEntries);
	}

	public void addToHistoryOther(String serial, String word, long time, int maximumEntries) {
		addToHistory("history_other", serial, word, time, maximumEntries);
	}

	/** A word is kept once, with its latest time; only the newest maximumEntries stay. */
	private synchronized void addToHistory(String table, String serial, String word, long time, int maximumEntries) {
		db.execSQL("DELETE FROM " + table + " WHERE word = ?", new Object[] {word});
		db.execSQL("INSERT INTO " + table + " (serial, word, time) VALUES (?, ?, ?)", new Object[] {serial, word, time});
		db.execSQL("DELETE FROM " + table + " WHERE rowid NOT IN (SELECT rowid FROM " + table
				+ " ORDER BY time DESC, rowid DESC LIMIT ?)", new Object[] {maximumEntries});
	}

	public boolean isInStudyPlan(String word) {
		return single("SELECT word FROM study_plan WHERE word = ?", word) != null;
	}

	public boolean isInStudyPlanOther(String word) {
		return single("SELECT word FROM study_plan_other WHERE word = ?", word) != null;
	}

	public void addToStudyPlan(String serial, String word, long time) {
		db.execSQL("INSERT OR REPLACE INTO study_plan (serial, word, time) VALUES (?, ?, ?)", new Object[] {serial, word, time});
	}

	public void addToStudyPlanOther(String serial, String word, long time) {
		db.execSQL("INSERT OR REPLACE INTO study_plan_other (serial, word, time) VALUES (?, ?, ?)", new Object[] {serial, word, time});
	}

	public void removeFromStudyPlan(String serial) {
		db.execSQL("DELETE FROM study_plan WHERE serial = ?", new Object[] {serial});
	}

	public void removeFromStudyPlanOther(String serial) {
		db.execSQL("DELETE FROM study_plan_other WHERE serial = ?", new Object[] {serial});
	}

	/** A dictionary word that changes with the local day and stays the same within it. */
	public String getWordOfTheDay() {
		long now = System.currentTimeMillis();
		long day = (now + TimeZone.getDefault().getOffset(now)) / 86400000L;
		int count = Integer.parseInt(single("SELECT COUNT(*) FROM eng WHERE added = 0"));
		return single("SELECT word FROM eng WHERE added = 0 ORDER BY serial LIMIT 1 OFFSET ?", String.valueOf(day % count));
	}
}
