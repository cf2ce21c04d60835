/*
 * Runs a two-way dictionary lookup screen: an autocomplete input field offers suggestions while
 * the user types, and a confirmed lookup calls process(). process() queries the activity's
 * database accessor on an AsyncTask and fills the output, phonetics, top and bottom text views and
 * the expandable list adapter. Lookups come from the buttons, the IME search or Enter key, a
 * picked suggestion, speech results, in-text links and broadcasts. isEnglishMode picks the
 * direction; it comes from regex auto-detection or from the sliding drawer's displayed child, and
 * the drawer also toggles the built-in keyboard. Handlers share wordMapping, wordStack and the
 * hideAutoCompletePopUp flag.
 */
package com.zalnotor.viewcontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.zalnotor.adapters.AutoCompleteAdapter;
import com.zalnotor.adapters.WordDetailsExpandableListAdapter;
import com.zalnotor.custom.keyboard.CustomKeyboard;
import com.zalnotor.custom.keyboard.LatinKeyboardView;
import com.zalnotor.items.ListItem;
import com.zalnotor.tts.TTSUtils;
import com.zalnotor.ui.SlidingDrawer;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.ur.DictionaryActivity;
import com.galdavia.ur.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class WordDetailsViewController extends AbstractViewController {

	/**
	 * Matches a single ASCII letter; with find() any text containing at least one Latin letter
	 * counts as English when auto-detection is on, so "hello" and a mixed string with one Latin
	 * letter both give true, while text with no A-Z or a-z gives false.
	 */
	private final Pattern pEng = Pattern.compile("[A-Za-z]");

	private AutoCompleteTextView inputField = null;
	private TextView outputField = null;
	private TextView phoneticsField = null;

	/**
	 * Defaults to LEFT until the constructor replaces it with the activity's gravity; init applies
	 * it to the top view and the output view.
	 */
	private int otherLanguageGravity = Gravity.LEFT;	

	/**
	 * Chooses which branch process() and addRemoveFromStudyPlan() run; the handlers recompute it
	 * before nearly every lookup.
	 */
	private boolean isEnglishMode;
	/**
	 * Loaded from KEY_AUTO_SEARCH_ON_OFF (default true) and refreshed in
	 * onSharedPreferenceChanged; when false, typing builds no suggestions and only disables the
	 * study-plan button.
	 */
	private boolean isAutoSearchEnable;
	/**
	 * The same list object is handed to mAdapter in the constructor, so it is always mutated in
	 * place and followed by notifyDataSetChanged; assigning a new list would leave the adapter
	 * showing the old one.
	 */
	private final List<ListItem> listItems = new ArrayList<ListItem>();

	/**
	 * Sizes are in pixels and are applied with COMPLEX_UNIT_PX; both are read from the activity in
	 * the constructor and again in handleFontSizeChanged.
	 */
	private float englishTextSize = 0f;

	private float otherTextSize = 0f;

	private Typeface toTypeface;

	/**
	 * Maps the text shown in an other-language dropdown row to the word the database returned,
	 * because handleTextChange may rewrite the shown prefix; the item-click handler reads it, and
	 * the button handlers clear it.
	 */
	private Map<String, String> wordMapping = new HashMap<String, String>();


	/**
	 * English suggestions, filled in place by searchEnglishWords and cleared at the start of every
	 * handleTextChange call.
	 */
	private List<String> words = new ArrayList<String>();
	/**
	 * Broadcast keys that broadcastMessageReceived dispatches on.
	 */
	public static final String BROADCAST_SEARCH_KEY = "BROADCAST_SEARCH_KEY";
	public static final String SYNC_KEYBOARD = "SYNC_KEYBOARD";

	/**
	 * Forced to false by handleLanguageButtonVisibility when the activity reports a charset
	 * similar to English, since the Latin-letter regex could not tell the two apart.
	 */
	private boolean isAutoDetectLanguage;

	/**
	 * inputText, outputText and phoneticsText are set only by a successful English lookup in
	 * process(); the share and speak-other buttons read them.
	 */
	private String inputText;

	private String outputText;

	private String phoneticsText;

	/**
	 * Set to true just before a programmatic setText so the onTextChanged it triggers skips the
	 * suggestion query; handleTextChange always resets it to false on a non-empty text.
	 */
	private boolean hideAutoCompletePopUp;

	/**
	 * The last segment of the package name; handleLanguageButtonVisibility takes its first letter
	 * for drawer labels, so init must set it before that call.
	 */
	private String packageNameSuffix;
	private ExpandableListView elv = null;
	private WordDetailsExpandableListAdapter mAdapter;

	/**
	 * Only onTextChanged acts; exceptions from the suggestion refresh are logged so typing never
	 * crashes the screen.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try{
				if(isAutoSearchEnable){
					handleTextChange();
				}else{
					// With auto-search off, any edit disables the study-plan button because the
					// shown result may no longer match the typed word.
					addToStudyPlanButton.setEnabled(false);
				}
			}catch(Exception e){
				LogUtils.log(dictionaryActivity, e);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};
	/**
	 * Lookup history for the Prev button. Every non-empty process() or addRemoveFromStudyPlan()
	 * call pushes the trimmed word, so the top entry is the word on screen.
	 */
	private Stack<String> wordStack;
	/**
	 * Default button drawable; the constructor swaps it by theme before init applies it to the
	 * share, speak and speech buttons.
	 */
	private int buttonBackgroud = R.drawable.button_background_cerulean;


	private View speetToTextButton;
	/**
	 * Request code that onActivityResult matches to recognise speech-recognizer results.
	 */
	private final static int START_SPEECH_TO_TEXT = 2124;
	/**
	 * Mirrors KEY_BUILT_IN_KEYBOARD_ON_OFF (default true); syncKeyboard shows the built-in
	 * keyboard only when this and isBuiltInKeyboardEnabled are both true.
	 */
	private boolean isBuiltinKeyboardButtonVisible;
	private CustomKeyboard customKeyboard;
	/**
	 * True only while the custom keyboard is registered on inputField; the drawer listeners, the
	 * keyboard popup and preference changes toggle it.
	 */
	private boolean isBuiltInKeyboardEnabled;
	private String addToStudyPlan;
	private String removeFromStudyPlan;
	private Button addToStudyPlanButton;
	private Button prevButton;
	private Button pronunceButton;
	private Button translateButton;
	private Button clearButton;
	private View meaningContainerEng;
	private View meaningContainerOther;
	private DictionaryActivity dictionaryActivity;
	/**
	 * Its displayed child is the manual language choice: 0 means English input, 1 the other
	 * language.
	 */
	private SlidingDrawer switchViewAnimator;
	private TextView tvSwitch1;
	private TextView tvSwitch2;
	private ViewAnimator mainViewAnimator;
	private View shareButton;
	private View speakOtherButton;
	private View rootView;
	private TextView topTextView;
	private TextView bottomTextView;

	/**
	 * Copies activity settings into fields and creates the adapter over listItems before init()
	 * runs, since init attaches mAdapter to the list view. customKeyboard is created only when the
	 * activity reports a built-in keyboard; otherwise it stays null, and later code either
	 * null-checks it or first checks isBuiltInKeyboardAvailble().
	 */
	public WordDetailsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.word_details);
		try{
			dictionaryActivity = (DictionaryActivity)getActivity();
			rootView = getView();
			mAdapter = new WordDetailsExpandableListAdapter(dictionaryActivity, listItems, this);

			wordStack = new Stack<String>();
			toTypeface = dictionaryActivity.getToTypeface();

			otherLanguageGravity = dictionaryActivity.getGravity();
			englishTextSize = dictionaryActivity.getEnglishFontSize();
			otherTextSize = dictionaryActivity.getOtherFontSize();

			if(dictionaryActivity.isBuiltInKeyboardAvailble()){
				customKeyboard = new CustomKeyboard(dictionaryActivity, (LatinKeyboardView) dictionaryActivity.findViewById(R.id.keyboardview));
			}
			// Starts disabled so init() does not register the custom keyboard; the drawer, the
			// popup or a preference change turns it on later.
			isBuiltInKeyboardEnabled = false;

			// Theme styles 4, 7, 8 and 1 swap the button drawable, with 7 and 8 sharing one; any
			// other value keeps the cerulean default.
			if(dictionaryActivity.getThemeStyle()==4){
				buttonBackgroud = R.drawable.button_background_flatly1;
			}else if(dictionaryActivity.getThemeStyle()==7){
				buttonBackgroud = R.drawable.button_background_flatly2;
			}else if(dictionaryActivity.getThemeStyle()==8){
				buttonBackgroud = R.drawable.button_background_flatly2;
			}else if(dictionaryActivity.getThemeStyle()==1){
				buttonBackgroud = R.drawable.button_background_super_hero;
			}
			init();
		}catch(Exception e){
			LogUtils.log(dictionaryActivity, e);
		}

	}

	/**
	 * Handles messages from the tab root manager: a search key runs a lookup of data, a sync key
	 * re-evaluates the keyboard, and a settings key pushes SettingsViewController. The settings
	 * screen opens only when the other tab is not initialized and settings are not already
	 * showing; the tab switches to 0 first if needed.
	 */
	@Override
	public void broadcastMessageReceived(String info, String data) {
		try{
			if (BROADCAST_SEARCH_KEY.equals(info)) {
				translateAndShow(data);
			}else if (SYNC_KEYBOARD.equals(info)) {
				syncKeyboard();
			}else if ("KEY_SHOW_SETTINGS".equals(info)) {
				if(!dictionaryActivity.isOtherTabInitialized() && !dictionaryActivity.isShowingSettings()){
					if(dictionaryActivity.getCurrentTab()!=0){
						dictionaryActivity.setCurrentTab(0);
					}
					pushViewController(new SettingsViewController(getTabRootManager()));
				}
			}
		}catch(Exception e){
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Runs a lookup for text that comes from outside the input field. data must not be null,
	 * because trim() is called on it. The database decides the direction: English dictionary
	 * first, then the other one. A word in neither keeps the current isEnglishMode. The flag set
	 * first stops the setText below from opening suggestions.
	 */
	private void translateAndShow(String data) throws Exception {
		if(inputField != null){
			hideAutoCompletePopUp = true;
			String word = data.trim();
			if(dictionaryActivity.getDatabaseAccessor().isEnglishWord(word)){
				switchViewAnimator.setDisplayedChild(0);
				isEnglishMode = true;
			}else if(dictionaryActivity.getDatabaseAccessor().isOtherWord(word)){
				switchViewAnimator.setDisplayedChild(1);
				isEnglishMode = false;
			}
			// Sets the drawer again from isEnglishMode so it also matches the mode when the word
			// was in neither dictionary.
			switchViewAnimator.setDisplayedChild(isEnglishMode?0:1);
			if(isEnglishMode){
				// English words are shown with Utils.initCap, matching how suggestions and links
				// display them.
				inputField.setText(Utils.initCap(word));
			}else{
				inputField.setText(word);
			}
			// Puts the caret at the end so further typing appends.
			inputField.setSelection(inputField.length());
			process(word, false);
		}

	}

	/**
	 * Re-evaluates which keyboard to show each time this screen becomes active again.
	 */
	@Override
	public void onResume() {
		try{
			super.onResume();
			syncKeyboard();
		}catch(Exception e){
			LogUtils.log(dictionaryActivity, e);
		}

	}

	/**
	 * Picks the visible keyboard. With text in the field it hides both keyboards so the result
	 * stays readable. With an empty field it shows the custom keyboard only when it is enabled and
	 * its preference is on, and otherwise the system keyboard. requestFocus comes first so the
	 * keyboard that appears targets inputField.
	 */
	private void syncKeyboard() {
		try{
			inputField.requestFocus();
			if (inputField.getText().length() > 0) {
				Utils.hideKeyboard(getActivity());
				if(customKeyboard != null){
					customKeyboard.hideCustomKeyboard();
				}
			} else {

				if(isBuiltInKeyboardEnabled && isBuiltinKeyboardButtonVisible){

					Utils.hideKeyboard(getActivity());
					if(customKeyboard != null){
						customKeyboard.showCustomKeyboard(inputField);
					}
				}else{
					Utils.showKeyboard(getActivity());
					if(customKeyboard != null){
						customKeyboard.hideCustomKeyboard();
					}
				}
			}

		}catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Back first closes a visible custom keyboard and consumes the event; only when none is
	 * showing does the default back handling run.
	 */
	@Override
	public boolean onBackPressed() {
		if(customKeyboard != null && customKeyboard.isCustomKeyboardVisible()){
			customKeyboard.hideCustomKeyboard();
			return true;
		}else{
			return super.onBackPressed();
		}
	}

	/**
	 * Rebuilds the autocomplete adapter after an edit. Empty text clears every result view and the
	 * list and disables the study-plan button. Non-empty text queries suggestions in the detected
	 * or chosen language unless hideAutoCompletePopUp is set. In that case words stays empty from
	 * the clear() above, so the new adapter offers no rows after a programmatic setText.
	 */
	private void handleTextChange() {
		try{

			words.clear();
			String text = inputField.getText().toString();
			if (text.length() == 0) {
				outputField.setText("");
				phoneticsField.setText("");
				topTextView.setText("");
				bottomTextView.setText("");
				shareButton.setVisibility(View.INVISIBLE);
				speakOtherButton.setVisibility(View.GONE);
				listItems.clear();
				addToStudyPlanButton.setEnabled(false);
				mAdapter.notifyDataSetChanged();
			} else {
				if(!hideAutoCompletePopUp){
					if(isAutoDetectLanguage){
						isEnglishMode = pEng.matcher(text).find();
					}else{
						isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
					}
					if(!isEnglishMode){
						// formatInput may give a query form that differs from the typed text; only
						// then are both forms passed to searchOtherWords.
						String qryText = dictionaryActivity.formatInput(text);
						List<String> oWords;
						if(text.equals(qryText)){
							oWords = dictionaryActivity.getDatabaseAccessor().searchOtherWords(text, dictionaryActivity.getNumberOfWordsInSuggestion(), dictionaryActivity.isShowAddedWordInWordSuggestion());
						}else{
							oWords = dictionaryActivity.getDatabaseAccessor().searchOtherWords(text, qryText, dictionaryActivity.getNumberOfWordsInSuggestion(), dictionaryActivity.isShowAddedWordInWordSuggestion());
						}
						List<String> formattedStrings = new ArrayList<String>();
						List<String> originalStrings = new ArrayList<String>();
						// A suggestion that does not start with the typed text gets the typed text
						// spliced in front of its remainder: typed "ab", qryText "AB", result
						// "ABC" gives the row "abC". The row-to-original pair goes into
						// wordMapping so a pick can restore "ABC".
						for(int i=0;i<oWords.size();i++){
							String ori = oWords.get(i);
							originalStrings.add(ori);
							String dropdownText = ori;
							if(!dropdownText.startsWith(text)){
								dropdownText = text+dropdownText.substring(qryText.length());
							}
							formattedStrings.add(dropdownText);
							wordMapping.put(dropdownText, ori);
						}
						ArrayAdapter<String> adap = new AutoCompleteAdapter(dictionaryActivity, inputField,
								android.R.layout.simple_list_item_1, formattedStrings, originalStrings, false);
						inputField.setAdapter(adap);
						// Other-language suggestions get their own adapter and return here, so the
						// shared English adapter below is not built.
						hideAutoCompletePopUp = false;
						return;
					}else{
						dictionaryActivity.getDatabaseAccessor().searchEnglishWords(text, dictionaryActivity.getNumberOfWordsInSuggestion(), words, dictionaryActivity.isShowAddedWordInWordSuggestion());
					}
				}
				// On this path words holds fresh English suggestions, or nothing when the popup
				// was suppressed.
				hideAutoCompletePopUp = false;
				ArrayAdapter<String> adap = new AutoCompleteAdapter(dictionaryActivity, inputField,
						android.R.layout.simple_list_item_1, words, true);
				inputField.setAdapter(adap);
			}

		}catch(Exception e){
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Looks up every view, applies fonts, sizes, colours and theme drawables, reads preferences
	 * and wires all listeners. The order matters: packageNameSuffix must be set before
	 * handleLanguageButtonVisibility, and elv gets mAdapter last.
	 */
	private void init() throws Exception {

		hideAutoCompletePopUp = false;
		isEnglishMode = true;

		addToStudyPlan = getString(R.string.add_to_study_plan);
		removeFromStudyPlan = getString(R.string.remove_from_study_plan);

		mainViewAnimator = (ViewAnimator) rootView.findViewById(R.id.main_view_flipper);
		elv = (ExpandableListView) rootView.findViewById(R.id.expandable_list_view);

		meaningContainerEng = rootView.findViewById(R.id.meaning_container_english);
		meaningContainerOther = rootView.findViewById(R.id.meaning_container_other);

		switchViewAnimator = (SlidingDrawer) rootView.findViewById(R.id.sliding_drawer);
		tvSwitch1 = (TextView) rootView.findViewById(R.id.tv_switch_1);
		tvSwitch2 = (TextView) rootView.findViewById(R.id.tv_switch_2);
		shareButton = rootView.findViewById(R.id.button_share);
		speakOtherButton = rootView.findViewById(R.id.button_speak_other);

		shareButton.setBackgroundResource(buttonBackgroud);
		speakOtherButton.setBackgroundResource(buttonBackgroud);

		topTextView = (TextView) rootView.findViewById(R.id.top_view);
		bottomTextView = (TextView) rootView.findViewById(R.id.bottom_view);
		topTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
		topTextView.setLinkTextColor(dictionaryActivity.getLinkTextColor());
		bottomTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
		bottomTextView.setLinkTextColor(dictionaryActivity.getLinkTextColor());

		isAutoSearchEnable = getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true);
		inputField = (AutoCompleteTextView) rootView.findViewById(R.id.input_text_view);
		// The hint shows both directions, e.g. language code "fr" fills the placeholder with
		// 'EN'/'FR'.
		inputField.setHint(String.format(getString(R.string.enter_word_here), String.format("'EN'/'%s'", dictionaryActivity.getLanguageCode().toUpperCase(Locale.ENGLISH))));
		// The other-language typeface is used in the search field only for language codes listed
		// in Constants.TO_FONT_IN_SEARCH_FIELD, and not when the user prefers the default font or
		// the code is "bn".
		if (Arrays.asList(Constants.TO_FONT_IN_SEARCH_FIELD).contains(dictionaryActivity.getLanguageCode())) {
			if (!dictionaryActivity.isUseDefaultFontForOtherLanguage() && !"bn".equals(dictionaryActivity.getLanguageCode())) {
				inputField.setTypeface(dictionaryActivity.getToTypeface());
			} else {
				inputField.setTypeface(Typeface.DEFAULT);
			}
		} else {
			inputField.setTypeface(Typeface.DEFAULT);
		}
		inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
		// A threshold of 1 shows suggestions from the first typed character; the field is limited
		// to one line.
		inputField.setThreshold(1);
		inputField.setMaxLines(1);

		// False at this point because the constructor set it before calling init, so registration
		// happens later.
		if(isBuiltInKeyboardEnabled){
			customKeyboard.registerEditText(inputField);
		}

		topTextView.setTypeface(toTypeface);
		topTextView.setGravity(otherLanguageGravity);
		topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);

		// Packages ending in ".bn" get extra line spacing of 0.4 times the text size; ".my" gets
		// vertical padding of 0.48 times it, e.g. a 40 px size gives 19 px after int truncation of
		// 19.2.
		if(dictionaryActivity.getPackageName().endsWith(".bn")){
			topTextView.setLineSpacing(topTextView.getPaint().getTextSize() * 0.4f, 1);
		}else if(dictionaryActivity.getPackageName().endsWith(".my")){
			int padding = (int)(0.48f*topTextView.getTextSize());
			topTextView.setPadding(0, padding, 0, padding);
		}
		bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);


		speetToTextButton = rootView.findViewById(R.id.button_speech_to_text);
		prevButton = (Button) rootView.findViewById(R.id.button_prev);
		addToStudyPlanButton = (Button) rootView.findViewById(R.id.button_add_to_studyplan);
		pronunceButton = (Button) rootView.findViewById(R.id.button_pronunce);
		translateButton = (Button) rootView.findViewById(R.id.button_translate);
		clearButton = (Button) rootView.findViewById(R.id.button_clear);


		// The meanings container background follows the same theme numbers as the buttons, with
		// cerulean for 0 and for any unlisted style.
		if(dictionaryActivity.getThemeStyle()==0){
			rootView.findViewById(R.id.meanings_container).setBackgroundResource(R.drawable.background_ceruleon);
		}else if(dictionaryActivity.getThemeStyle()==4){
			rootView.findViewById(R.id.meanings_container).setBackgroundResource(R.drawable.background_flatly1);
		}else if(dictionaryActivity.getThemeStyle()==7){
			rootView.findViewById(R.id.meanings_container).setBackgroundResource(R.drawable.background_flatly2);
		}else if(dictionaryActivity.getThemeStyle()==8){
			rootView.findViewById(R.id.meanings_container).setBackgroundResource(R.drawable.background_flatly2);
		}else if(dictionaryActivity.getThemeStyle()==1){
			rootView.findViewById(R.id.meanings_container).setBackgroundResource(R.drawable.background_super_hero);
		}else{
			rootView.findViewById(R.id.meanings_container).setBackgroundResource(R.drawable.background_ceruleon);
		}

		outputField = (TextView) rootView.findViewById(R.id.output_view);
		outputField.setTypeface(toTypeface);
		outputField.setGravity(otherLanguageGravity);
		outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
		outputField.setTextColor(dictionaryActivity.getMainTextColor());


		phoneticsField = (TextView) rootView.findViewById(R.id.phonetics_view);
		phoneticsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
		phoneticsField.setTextColor(dictionaryActivity.getSecondaryTextColor());

		// For a package name such as "a.b.fr" the suffix becomes "fr"; with no dot, lastIndexOf
		// gives -1 and the whole name is kept.
		String packageName = getActivity().getPackageName();
		packageNameSuffix = packageName
				.substring(packageName.lastIndexOf('.') + 1);


		if(packageName.endsWith(".bn")){
			outputField.setLineSpacing(outputField.getPaint().getTextSize() * 0.4f, 1);
		}else if(packageName.endsWith(".my")){
			int padding = (int)(0.48f*outputField.getTextSize());
			outputField.setPadding(0, padding, 0, padding);
		}


		// The study-plan button stays disabled until a lookup finds a word.
		addToStudyPlanButton.setEnabled(false);

		mainViewAnimator.setDisplayedChild(1);

		// Reads keyboard and auto-detect preferences and sets up the drawer; it needs
		// packageNameSuffix and the switch text views above.
		handleLanguageButtonVisibility();

		// Speaks outputText, the translation from the last English lookup. Local TTS for the
		// target language is used first. Otherwise online playback is used when TTSUtils supports
		// the language code. If online TTS is switched off, the user is asked, and the answer is
		// stored in KEY_ENABLE_ONLINE_TTS. With no local or online support, nothing happens.
		speakOtherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(outputText!=null && outputText.length()>0){
					if (dictionaryActivity.isToLanguageTTSAvailable()) {
						dictionaryActivity.speak(outputText, false);
					} else {
						boolean isOnlineTTSAvailable = TTSUtils
								.isGoogleTTSAvailabe(dictionaryActivity
										.getLanguageCode());
						if (isOnlineTTSAvailable) {
							if (dictionaryActivity.isOnlineTTSEnabled()) {
								if (Utils.isDeviceOnline(dictionaryActivity)) {
									TTSUtils.playBack(
											dictionaryActivity
											.getLanguageCode(),
											outputText, dictionaryActivity, speakOtherButton);
								} else {
									dictionaryActivity.showOfflineAlert();
								}
							} else {
								Utils.showAlertMessage(
										dictionaryActivity,
										getString(R.string.important_information),
										getString(R.string.enable_online_tts),
										getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											// Accepting turns online TTS on and plays immediately
											// if the device is online, else shows the offline
											// alert; errors here are swallowed.
											public void onClick(DialogInterface dialog, int id) {
												try {
													getSharedPreferences()
													.edit()
													.putBoolean(
															"KEY_ENABLE_ONLINE_TTS",
															true)
															.commit();
													if (Utils.isDeviceOnline(dictionaryActivity)) {
														TTSUtils.playBack(
																dictionaryActivity
																.getLanguageCode(),
																outputText,
																dictionaryActivity, speakOtherButton);

													} else {
														dictionaryActivity
														.showOfflineAlert();

													}
												} catch (Exception e) {
												}
											}
										},
										getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												getSharedPreferences()
												.edit()
												.putBoolean(
														"KEY_ENABLE_ONLINE_TTS",
														false)
														.commit();
											}
										});
							}
						}
					}
				}
			}
		});

		// Re-derives the language from the current text, then toggles the word's study-plan
		// membership through addRemoveFromStudyPlan; an empty field only shows a toast.
		addToStudyPlanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Utils.hideKeyboard(getActivity());
					if(customKeyboard != null){
						customKeyboard.hideCustomKeyboard();
					}
					String text = inputField.getText().toString();
					if (text.length() > 0) {
						if(isAutoDetectLanguage){
							isEnglishMode = pEng.matcher(text).find();
						}else{
							isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
						}
						addRemoveFromStudyPlan(text, true);

					} else {
						addToStudyPlanButton.setEnabled(false);
						Toast.makeText(getActivity(), getString(R.string.message_no_text_to_add_to_study_plan), Toast.LENGTH_LONG).show();
					}
					wordMapping.clear();
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}

			}
		});


		// Speaks the typed text. English uses local TTS, then online "en" playback when enabled
		// and online, and falls back to dictionary speak otherwise. The other language follows the
		// same path as speak-other and adds a toast when no engine supports it.
		pronunceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Utils.hideKeyboard(getActivity());
					if(customKeyboard != null){
						customKeyboard.hideCustomKeyboard();
					}
					String text = inputField.getText().toString();
					if (text.length() > 0) {

						if(isAutoDetectLanguage){
							isEnglishMode = pEng.matcher(text).find();
						}else{
							isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
						}

						if (isEnglishMode) {
							if (dictionaryActivity.isFromLanguageTTSAvailable()) {
								dictionaryActivity.speak(text, isEnglishMode);
							} else {
								if(dictionaryActivity.isOnlineTTSEnabled() && Utils.isDeviceOnline(dictionaryActivity)){
									TTSUtils.playBack("en", text, dictionaryActivity, pronunceButton);
								}else{
									dictionaryActivity.speak(text, isEnglishMode);
								}
							}
						} else {
							if (dictionaryActivity.isToLanguageTTSAvailable()) {
								dictionaryActivity.speak(text, isEnglishMode);
							} else {

								boolean isOnlineTTSAvailable = TTSUtils
										.isGoogleTTSAvailabe(dictionaryActivity
												.getLanguageCode());
								if (isOnlineTTSAvailable) {
									if (dictionaryActivity.isOnlineTTSEnabled()) {
										if (Utils.isDeviceOnline(dictionaryActivity)) {
											TTSUtils.playBack(
													dictionaryActivity
													.getLanguageCode(),
													text, dictionaryActivity, pronunceButton);
										} else {
											dictionaryActivity
											.showOfflineAlert();

										}
									} else {
										Utils.showAlertMessage(
												dictionaryActivity,
												getString(R.string.important_information),
												getString(R.string.enable_online_tts),
												getString(R.string.yes),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														try {
															getSharedPreferences()
															.edit()
															.putBoolean(
																	"KEY_ENABLE_ONLINE_TTS",
																	true)
																	.commit();
															if (Utils.isDeviceOnline(dictionaryActivity)) {
																TTSUtils.playBack(
																		dictionaryActivity
																		.getLanguageCode(),
																		text,
																		dictionaryActivity, pronunceButton);

															} else {
																dictionaryActivity
																.showOfflineAlert();

															}
														} catch (Exception e) {
														}
													}
												},
												getString(R.string.no),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														getSharedPreferences()
														.edit()
														.putBoolean(
																"KEY_ENABLE_ONLINE_TTS",
																false)
																.commit();
													}
												});
									}
								} else {
									Toast.makeText(
											getActivity(),
											String.format(
													getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device),
													getString(R.string.language_name)),
													Toast.LENGTH_LONG).show();

								}
							}
						}

					} else {
						Toast.makeText(getActivity(), getString(R.string.message_no_text_to_pronounce), Toast.LENGTH_LONG).show();
					}
					wordMapping.clear();
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}

			}
		});


		// setText("") fires the text watcher, which clears the result views when auto-search is
		// on. process("") then runs without touching wordStack; in English mode its empty-text
		// path also clears the result views, with no toast.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					inputField.setText("");
					process(inputField.getText().toString(), false);
					syncKeyboard();
					wordMapping.clear();
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}

			}
		});

		// The top of wordStack is the word on screen, so it is popped and discarded and the next
		// one is looked up again; process pushes it back. For example [a, b, c] becomes [a, b]
		// with b shown. With one entry or none, a not-found toast is shown.
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if(wordStack.size() > 1){
						wordStack.pop();
						translateAndShow(wordStack.pop());
					}else{
						Toast.makeText(getActivity(), getString(R.string.not_found), Toast.LENGTH_LONG).show();
					}
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}

			}
		});

		// The only lookup that passes showToast=true, so only this button reports a miss with a
		// toast.
		translateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Utils.hideKeyboard(getActivity());
					if(customKeyboard != null){
						customKeyboard.hideCustomKeyboard();
					}
					String text = inputField.getText().toString();
					if (text.length() > 0) {
						if(isAutoDetectLanguage){
							isEnglishMode = pEng.matcher(text).find();
						}else{
							isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
						}
						process(text, true);

					} else {
						addToStudyPlanButton.setEnabled(false);
						Toast.makeText(getActivity(), getString(R.string.message_no_text_to_translate), Toast.LENGTH_LONG).show();
					}
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}

			}
		});

		inputField.addTextChangedListener(textWatcher);
		// After a dropdown pick, other-language rows are mapped back through wordMapping to the
		// database word. When that differs from the shown text, the field is replaced with the
		// original under the suppression flag so no new suggestions pop up. The local inputText
		// hides the field of the same name.
		inputField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				try{
					Utils.hideKeyboard(getActivity());
					if(customKeyboard != null){
						customKeyboard.hideCustomKeyboard();
					}
					String inputText = inputField.getText().toString();
					if(isAutoDetectLanguage){
						isEnglishMode = pEng.matcher(inputText).find();
					}else{
						isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
					}
					if(!isEnglishMode){
						String text = wordMapping.get(inputText);
						wordMapping.clear();
						if(text != null && !inputText.equals(text)){
							inputText = text;
							hideAutoCompletePopUp = true;
							inputField.setText(inputText);
							inputField.setSelection(inputField.length());
						}
					}
					process(inputText, false);
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}
			}
		});

		// Handles the IME search action or a hardware Enter key-down; returning true consumes it
		// so the keyboard does not act on it again, and other actions pass through.
		inputField.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

			public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					try{
						inputField.dismissDropDown();
						Utils.hideKeyboard(getActivity());
						if(customKeyboard != null){
							customKeyboard.hideCustomKeyboard();
						}
						String text = inputField.getText().toString();
						if(isAutoDetectLanguage){
							isEnglishMode = pEng.matcher(text).find();
						}else{
							isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
						}
						process(text, false);

						wordMapping.clear();
					}catch(Exception e){
						LogUtils.log(dictionaryActivity, e);
					}
					return true;
				}
				return false;
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the field values from the last successful English lookup.
				dictionaryActivity.showShareOrCopyOption(inputText, outputText);
			}
		});

		// The speech button is hidden when no installed activity handles ACTION_RECOGNIZE_SPEECH,
		// so startSpeechToTextActivity is only reachable when a recognizer exists.
		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			speetToTextButton.setVisibility(View.GONE);
		} else {
			speetToTextButton.setBackgroundResource(buttonBackgroud);
			speetToTextButton.setVisibility(View.VISIBLE);
			speetToTextButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startSpeechToTextActivity();
				}
			});
		}


		// Removing the group indicator leaves group rows to the adapter's own views.
		elv.setGroupIndicator(null);
		elv.setAdapter(mAdapter);
	}

	/**
	 * Reloads the keyboard and auto-detect preferences and configures the language drawer. It runs
	 * from init and on preference changes. The drawer is hidden only when auto-detection is on and
	 * the built-in keyboard is either turned off or unavailable; in every other case it is shown,
	 * labelled, themed and given open and close listeners.
	 */
	private void handleLanguageButtonVisibility() throws Exception {
		this.isBuiltinKeyboardButtonVisible = getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true);
		this.isAutoDetectLanguage = dictionaryActivity.isCharsetSimilarToEnglish()?false:getSharedPreferences().getBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", true);
		final View slidingDrawerContainer = rootView.findViewById(R.id.sliding_drawer_container);
		if(isAutoDetectLanguage && (!isBuiltinKeyboardButtonVisible || !dictionaryActivity.isBuiltInKeyboardAvailble())){
			slidingDrawerContainer.setVisibility(View.GONE);
		}else{

			tvSwitch1.setTypeface(dictionaryActivity.getCondensedTypeface());
			tvSwitch2.setTypeface(dictionaryActivity.getCondensedTypeface());

			// Labels read "E>X" and "X>E"; a few language codes get fixed letters, and any other
			// code uses the first letter of the package suffix, e.g. suffix "ur" gives "E>U" and
			// "U>E".
			if("tl".equals(dictionaryActivity.getLanguageCode())){
				tvSwitch1.setText("E>F");
				tvSwitch2.setText("F>E");
			}else if("es".equals(dictionaryActivity.getLanguageCode())){
				tvSwitch1.setText("E>S");
				tvSwitch2.setText("S>E");
			}else if("el".equals(dictionaryActivity.getLanguageCode())){
				tvSwitch1.setText("E>G");
				tvSwitch2.setText("G>E");
			}else if("ka".equals(dictionaryActivity.getLanguageCode())){
				tvSwitch1.setText("E>G");
				tvSwitch2.setText("G>E");
			}else if("de".equals(dictionaryActivity.getLanguageCode())){
				tvSwitch1.setText("E>G");
				tvSwitch2.setText("G>E");
			}else if("fa".equals(dictionaryActivity.getLanguageCode())){
				tvSwitch1.setText("E>P");
				tvSwitch2.setText("P>E");

			}else if("hy".equals(dictionaryActivity.getLanguageCode())){
				tvSwitch1.setText("E>A");
				tvSwitch2.setText("A>E");
			}else if("sq".equals(dictionaryActivity.getLanguageCode())){
				tvSwitch1.setText("E>A");
				tvSwitch2.setText("A>E");
			}else if("nl".equals(dictionaryActivity.getLanguageCode())){
				tvSwitch1.setText("E>D");
				tvSwitch2.setText("D>E");
			}else if("zh".equals(dictionaryActivity.getLanguageCode())){
				tvSwitch1.setText("E>C");
				tvSwitch2.setText("C>E");
			}else{
				tvSwitch1.setText("E>"+packageNameSuffix.substring(0, 1).toUpperCase(Locale.ENGLISH));
				tvSwitch2.setText(packageNameSuffix.substring(0, 1).toUpperCase(Locale.ENGLISH)+">E");
			}

			final ImageView slidingDrawerHandler = (ImageView) rootView.findViewById(R.id.handle);

			// The handle and track drawables follow the same theme numbers as elsewhere, with
			// cerulean for 0 and unlisted styles.
			if(dictionaryActivity.getThemeStyle()==0){
				slidingDrawerHandler.setImageResource(R.drawable.ios_retina_toggle_button_cereleon);
				slidingDrawerContainer.setBackgroundResource(R.drawable.ios_retina_toggle_on_full_cereleon);
			}else if(dictionaryActivity.getThemeStyle()==4){
				slidingDrawerHandler.setImageResource(R.drawable.ios_retina_toggle_button_flatly1);
				slidingDrawerContainer.setBackgroundResource(R.drawable.ios_retina_toggle_on_full_flatly1);
			}else if(dictionaryActivity.getThemeStyle()==7){
				slidingDrawerHandler.setImageResource(R.drawable.ios_retina_toggle_button_flatly2);
				slidingDrawerContainer.setBackgroundResource(R.drawable.ios_retina_toggle_on_full_flatly2);
			}else if(dictionaryActivity.getThemeStyle()==8){
				slidingDrawerHandler.setImageResource(R.drawable.ios_retina_toggle_button_flatly2);
				slidingDrawerContainer.setBackgroundResource(R.drawable.ios_retina_toggle_on_full_flatly2);
			}else if(dictionaryActivity.getThemeStyle()==1){
				slidingDrawerHandler.setImageResource(R.drawable.ios_retina_toggle_button_super_hero);
				slidingDrawerContainer.setBackgroundResource(R.drawable.ios_retina_toggle_on_full_super_hero);
			}else{
				slidingDrawerHandler.setImageResource(R.drawable.ios_retina_toggle_button_cereleon);
				slidingDrawerContainer.setBackgroundResource(R.drawable.ios_retina_toggle_on_full_cereleon);
			}

			slidingDrawerContainer.setVisibility(View.VISIBLE);
			// The layout params and the starting left margin are captured once so the close
			// listener can restore the margin that the open listener sets to 0.
			final RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams)tvSwitch1.getLayoutParams();
			final int INITIAL_LEFT_MARGIN = LP.leftMargin;
			// Closing clears the input so text typed for one direction is not looked up in the
			// other. If the built-in keyboard applies, it is disabled and unregistered, and the
			// keyboard state is re-synced.
			switchViewAnimator.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {
					try{
						if(inputField.getText().length() > 0){
							inputField.setText("");
						}
						if(dictionaryActivity.isBuiltInKeyboardAvailble() && isBuiltinKeyboardButtonVisible){
							isBuiltInKeyboardEnabled = false;
							customKeyboard.unregisterEditText(inputField);
							syncKeyboard();
						}
						LP.leftMargin = INITIAL_LEFT_MARGIN;
						tvSwitch1.setLayoutParams(LP);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			// Opening also clears the input. When the built-in keyboard applies, it either shows
			// the keyboard-choice popup, if the activity still asks for it, or enables and
			// registers the custom keyboard directly.
			switchViewAnimator.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {
					try{
						if(inputField.getText().length() > 0){
							inputField.setText("");
						}
						if(dictionaryActivity.isBuiltInKeyboardAvailble() && isBuiltinKeyboardButtonVisible){
							if(dictionaryActivity.isShowBuiltinKeyboardPopup()){
								showBuiltinKeyboardPopup();
							}else{
								isBuiltInKeyboardEnabled = true;
								customKeyboard.registerEditText(inputField);
								syncKeyboard();
							}
						}
						LP.leftMargin = 0;
						tvSwitch1.setLayoutParams(LP);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Requests one recognition result with the web-search language model; the activity's
	 * startActivityForResult gets this controller so the result comes back to onActivityResult
	 * with START_SPEECH_TO_TEXT.
	 */
	private void startSpeechToTextActivity() {
		try{
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					"Speak what you want to translate");
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			dictionaryActivity.startActivityForResult(intent, START_SPEECH_TO_TEXT, this);
		}catch(Exception e){
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Only results for START_SPEECH_TO_TEXT are handled; a result code not listed, such as a
	 * cancel, does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == START_SPEECH_TO_TEXT) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				try{
					ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// All returned matches are joined with single spaces, e.g. ["good", "morning"]
					// gives "good morning"; the text is then initCapped, shown under the
					// suppression flag, and looked up without a toast.
					if (matches.size() > 0) {
						String text = "";
						for (int i = 0; i < matches.size(); i++) {
							if (i == 0) {
								text = matches.get(i);
							} else {
								text = text.concat(" " + matches.get(i));
							}
						}
						hideAutoCompletePopUp = true;
						text = Utils.initCap(text);
						inputField.setText(text);
						inputField.setSelection(inputField.length());

						// The language is re-detected from the recognised text, because speech can
						// produce either language.
						if(isAutoDetectLanguage){
							isEnglishMode = pEng.matcher(text).find();
						}else{
							isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
						}
						process(inputField.getText().toString(), false);
					} else {
						Utils.showAlertMessage(getActivity(), null, "No result match");
					}
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}
				break;
			case RecognizerIntent.RESULT_NO_MATCH:
				try{
					Utils.showAlertMessage(getActivity(), null, "No result match");
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}
				break;
			case RecognizerIntent.RESULT_CLIENT_ERROR:
				try{
					Utils.showAlertMessage(getActivity(), null, "Client Error");
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}
				break;
			case RecognizerIntent.RESULT_SERVER_ERROR:
				try{
					Utils.showAlertMessage(getActivity(), null, "Google Server Error! Please check network status!");
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}
				break;
			case RecognizerIntent.RESULT_NETWORK_ERROR:
				try{
					Utils.showAlertMessage(getActivity(), null, "Please check network status");
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}
				break;
			case RecognizerIntent.RESULT_AUDIO_ERROR:
				try{
					Utils.showAlertMessage(getActivity(), null, "Please check audio settings");
				}catch(Exception e){
					LogUtils.log(dictionaryActivity, e);
				}
				break;
			}
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled, asking the user to pick the phone or the built-in
	 * keyboard. The current index preselects a radio button: 0 for phone, 1 for built-in. OK
	 * applies the choice and saves the index. "Don't show again" does the same, turns the popup
	 * off and keeps KEY_BUILT_IN_KEYBOARD_ON_OFF in line with the choice.
	 */
	private void showBuiltinKeyboardPopup() {
		try {
			View dialoglayout = dictionaryActivity.getLayoutInflater().inflate(R.layout.builtin_keyboard_message_layout, null);
			final RadioGroup rgKeyboard = (RadioGroup) dialoglayout.findViewById(R.id.rg_keyboard);
			// Read once when the dialog opens; the negative handler writes the preference only
			// when the choice differs from this value.
			boolean isBultinKeyboardUsed = getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true);
			if(dictionaryActivity.getSelectedKeyboardIndex() == 0){
				rgKeyboard.check(R.id.rb_phone_kb);
			}else if(dictionaryActivity.getSelectedKeyboardIndex() == 1){
				rgKeyboard.check(R.id.rb_bulitin_kb);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(dictionaryActivity);
			builder.setCancelable(false)
			.setTitle(R.string.important_information)
			.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			})
			.setNegativeButton(getString(R.string.donot_show_again),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});
			builder.setView(dialoglayout);

			AlertDialog alert = builder.create();
			alert.show();

			// Both dialog buttons get the paper background and black text after show(), when
			// getButton can return them.
			int bIndex = R.drawable.button_background_paper;
			int fColor = Color.BLACK;

			// listeners are replaced after show() so the dialog stays open until a keyboard is chosen
			Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// With no radio button checked, the dialog stays open and an alert asks
						// for a choice; dismiss runs only after a valid pick.
						int selectedId = rgKeyboard.getCheckedRadioButtonId();
						if(selectedId ==R.id.rb_phone_kb || selectedId ==R.id.rb_bulitin_kb){
							if(selectedId == R.id.rb_bulitin_kb){
								isBuiltInKeyboardEnabled = true;
								customKeyboard.registerEditText(inputField);
								syncKeyboard();
								if(dictionaryActivity.getSelectedKeyboardIndex() != 1){
									dictionaryActivity.setSelectedKeyboardIndex(1);
								}
							}
							if(selectedId == R.id.rb_phone_kb){
								isBuiltInKeyboardEnabled = false;
								syncKeyboard();
								if(dictionaryActivity.getSelectedKeyboardIndex() != 0){
									dictionaryActivity.setSelectedKeyboardIndex(0);
								}
							}
							alert.dismiss();
						}else{
							Utils.showAlertMessage(dictionaryActivity, getString(R.string.important_information), getString(R.string.please_choose_a_keyboard));
						}

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			positiveButton.setBackgroundResource(bIndex);
			positiveButton.setTextColor(fColor);

			Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						int selectedId = rgKeyboard.getCheckedRadioButtonId();
						if(selectedId ==R.id.rb_phone_kb || selectedId ==R.id.rb_bulitin_kb){
							// Choosing "don't show again" stops future popups, so later drawer
							// openings enable the chosen keyboard directly.
							dictionaryActivity.setShowBuiltinKeyboardPopup(false);
							if(selectedId == R.id.rb_bulitin_kb){
								isBuiltInKeyboardEnabled = true;
								customKeyboard.registerEditText(inputField);
								syncKeyboard();
								if(!isBultinKeyboardUsed){
									getSharedPreferences().edit().putBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true).commit();
								}
								if(dictionaryActivity.getSelectedKeyboardIndex() != 1){
									dictionaryActivity.setSelectedKeyboardIndex(1);
								}
							}
							if(selectedId == R.id.rb_phone_kb){
								isBuiltInKeyboardEnabled = false;
								syncKeyboard();
								if(isBultinKeyboardUsed){
									getSharedPreferences().edit().putBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", false).commit();
								}
								if(dictionaryActivity.getSelectedKeyboardIndex() != 0){
									dictionaryActivity.setSelectedKeyboardIndex(0);
								}
							}
							alert.dismiss();
						}else{
							Utils.showAlertMessage(dictionaryActivity, getString(R.string.important_information), getString(R.string.please_choose_a_keyboard));
						}

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			negativeButton.setBackgroundResource(bIndex);
			negativeButton.setTextColor(fColor);

		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Main lookup. The word is trimmed and pushed onto wordStack unless null or empty, then an
	 * AsyncTask for the current direction queries in doInBackground. It calls publishProgress so
	 * onProgressUpdate fills the views on the UI thread, then records history. Both directions
	 * fall back to a multi-word lookup when the single word is not found.
	 */
	private void  process(String nText, final boolean showToast) throws Exception {
		final String newText = (nText != null && nText.length() > 0) ? nText
				.trim() : nText;

				if (nText != null && nText.length() > 0) {
					wordStack.push(newText);
				}
				// English branch: onProgressUpdate picks one of three cases, in this order:
				// multi-word results, then no result, then full details.
				if(isEnglishMode){
					final String searchText = newText;
					new AsyncTask<String, String, String>() {
						private List<List<String>> multipleWords;
						private String[] detailsInfo;

						@Override
						protected void onPreExecute() {
							try{
								meaningContainerEng.setVisibility(View.VISIBLE);
								meaningContainerOther.setVisibility(View.GONE);
							}catch(Exception e){
								LogUtils.log(dictionaryActivity, e);
							}
						}

						@Override
						protected void onProgressUpdate(String... values) {
							try{
								// Each inner list of multipleWords holds a head word followed by
								// related words, and only lists longer than one are shown.
								// [["cat","x","y"]] becomes cat(x, y), and further heads are
								// joined with " ,".
								if(multipleWords!=null && multipleWords.size()>0){
									if(dictionaryActivity.isEnableLinks()){
										String combinedWords = null;
										// Maps each displayed, formatted word back to the original
										// string so a link looks up the database form rather than
										// the formatted one.
										final Map<String, String> fomattedMapping = new HashMap<String, String>();
										for(int i=0,len=multipleWords.size();i<len;i++){
											List<String> strs = multipleWords.get(i);
											int len2 = strs.size();
											if(len2>1){
												String sub = null;
												for(int j=1;j<len2;j++){
													String org = strs.get(j);
													String formattted = dictionaryActivity.getFormattedString(org);
													fomattedMapping.put(formattted, org);
													if(j==1){
														if (j == len2 - 1) {
															sub = "(<u>" + formattted + "</u>)";
														} else {
															sub = "(<u>" + formattted + "</u>, ";
														}
													}else{
														if (j == len2 - 1) {
															sub += "<u>" + formattted + "</u>)";
														} else {
															sub += "<u>" + formattted + "</u>, ";
														}
													}
												}
												String org = strs.get(0);
												String formattted = dictionaryActivity.getFormattedString(org);
												fomattedMapping.put(formattted, org);
												if (combinedWords == null) {
													combinedWords = "<u>" + formattted + "</u>"+sub;
												} else {
													combinedWords = combinedWords + " ,<u>" + formattted + "</u>"+sub;
												}
											}
										}

										Spanned text = Utils.fromHtml(combinedWords);
										final SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
										// Each underlined word gets a ClickableSpan over the same
										// range with the same flags; a click runs an English
										// lookup of the mapped original word.
										UnderlineSpan[] underlines = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);
										for (UnderlineSpan span : underlines) {
											int start = strBuilder.getSpanStart(span);
											int end = strBuilder.getSpanEnd(span);
											final String message = fomattedMapping.get(strBuilder.subSequence(start, end).toString());
											int flags = strBuilder.getSpanFlags(span);
											ClickableSpan wordLink = new ClickableSpan() {
												public void onClick(View view) {
													try{
														hideAutoCompletePopUp = true;
														switchViewAnimator.setDisplayedChild(0);
														isEnglishMode=true;
														inputField.setText(Utils.initCap(message));
														inputField.setSelection(inputField.length());
														process(message, false);
													}catch(Exception e){
														LogUtils.log(dictionaryActivity, e);
													}

												}
											};
											strBuilder.setSpan(wordLink, start, end, flags);
										}
										// LinkMovementMethod is needed for the ClickableSpans to
										// receive taps.
										topTextView.setMovementMethod(LinkMovementMethod.getInstance());
										topTextView.setText(strBuilder);
									}else{
										String combinedWords = null;
										for(int i=0,len=multipleWords.size();i<len;i++){
											List<String> strs = multipleWords.get(i);
											int len2 = strs.size();
											if(len2>1){
												String sub = null;
												for(int j=1;j<len2;j++){
													String org = strs.get(j);
													String formattted = dictionaryActivity.getFormattedString(org);
													if(j==1){
														if (j == len2 - 1) {
															sub = "(" + formattted + ")";
														} else {
															sub = "(" + formattted + ", ";
														}
													}else{
														if (j == len2 - 1) {
															sub += formattted + ")";
														} else {
															sub += formattted + ", ";
														}
													}
												}
												String org = strs.get(0);
												String formattted = dictionaryActivity.getFormattedString(org);
												if (combinedWords == null) {
													combinedWords = formattted+sub;
												} else {
													combinedWords = combinedWords + " ," + formattted+sub;
												}
											}
										}
										topTextView.setText(combinedWords);
									}

									// The multi-word view replaces any single-word result: the
									// list and output are cleared, and the other-language
									// container is shown so the top view is visible.
									listItems.clear();
									mAdapter.notifyDataSetChanged();
									outputField.setText("");
									phoneticsField.setText("");
									shareButton.setVisibility(View.INVISIBLE);
									speakOtherButton.setVisibility(View.GONE);
									topTextView.setVisibility(View.VISIBLE);
									bottomTextView.setVisibility(View.GONE);
									meaningContainerEng.setVisibility(View.GONE);
									meaningContainerOther.setVisibility(View.VISIBLE);
								}else if (detailsInfo == null) {
									addToStudyPlanButton.setEnabled(false);
									if(showToast)Toast.makeText(getActivity(), getString(R.string.message_no_word_found), Toast.LENGTH_LONG).show();
									listItems.clear();
									mAdapter.notifyDataSetChanged();
									outputField.setText("");
									phoneticsField.setText("");
									shareButton.setVisibility(View.INVISIBLE);
									speakOtherButton.setVisibility(View.GONE);
								} else {
									listItems.clear();
									outputField.setText("");
									phoneticsField.setText("");
									shareButton.setVisibility(View.INVISIBLE);
									speakOtherButton.setVisibility(View.GONE);

									// Each keyed section becomes one ListItem holding one value
									// list. Element 0 is null and the values follow; an empty JSON
									// array still adds an empty list.
									if (detailsInfo[4] != null && detailsInfo[4].length() > 0) {
										List<List<String>> vals = new ArrayList<List<String>>();
										JSONArray jArray = new JSONArray(detailsInfo[4]);
										List<String> fArray = new ArrayList<String>();
										if(jArray.length() > 0){
											fArray.add(null);
											for(int k = 0; k < jArray.length(); k++){
												fArray.add(jArray.getString(k));
											}
										}
										vals.add(fArray);
										ListItem listItem = new ListItem();
										listItem.setKey("ANTONYMS");
										listItem.setFirstTime(true);
										listItem.setVals(vals);
										listItems.add(listItem);
									}
									// The example is a plain string, not JSON, and is stored as
									// [null, example].
									if(detailsInfo[5] != null && detailsInfo[5].length() > 0){
										List<List<String>> vals = new ArrayList<List<String>>();
										List<String> fArray = new ArrayList<String>();
										fArray.add(null);
										fArray.add(detailsInfo[5]);
										vals.add(fArray);
										ListItem listItem = new ListItem();
										listItem.setKey("EXAMPLE");
										listItem.setFirstTime(true);
										listItem.setVals(vals);
										listItems.add(listItem);
									}

									if(detailsInfo[6] != null && detailsInfo[6].length() > 0){
										List<List<String>> vals = new ArrayList<List<String>>();
										JSONArray jArray = new JSONArray(detailsInfo[6]);
										List<String> fArray = new ArrayList<String>();
										if(jArray.length() > 0){
											fArray.add(null);
											for(int k = 0; k < jArray.length(); k++){
												fArray.add(jArray.getString(k));
											}
										}
										vals.add(fArray);
										ListItem listItem = new ListItem();
										listItem.setKey("DEFINITION");
										listItem.setFirstTime(true);
										listItem.setVals(vals);
										listItems.add(listItem);
									}

									// detailsInfo[3] is a JSON array of groups. Element 0 of a
									// group is an int mapped through getForwordMappingValue to the
									// item key; each later element is an array whose first string
									// is kept and whose empty strings become the searched word.
									// For example [[2,["n","","x"]]] gives vals [["n", searchText,
									// "x"]].
									if(detailsInfo[3] != null) {
										JSONArray jListItems = new JSONArray(detailsInfo[3]);
										for(int i = 0; i < jListItems.length(); i++){
											ListItem listItem = new ListItem();
											JSONArray jValues = jListItems.getJSONArray(i);
											List<List<String>> vals = new ArrayList<List<String>>();
											for(int j = 1; j < jValues.length(); j++){
												JSONArray jArray = jValues.getJSONArray(j);
												List<String> fArray = new ArrayList<String>();
												if(jArray.length() > 0){
													fArray.add(jArray.getString(0));
													for(int k = 1; k < jArray.length(); k++){

														String eText = jArray.getString(k);
														if("".equals(eText)){
															fArray.add(searchText);
														}else{
															fArray.add(eText);
														}

													}
												}
												vals.add(fArray);
											}
											listItem.setKey(dictionaryActivity.getForwordMappingValue(jValues.getInt(0)));
											listItem.setFirstTime(true);
											listItem.setVals(vals);
											listItems.add(listItem);
										}

									}
									// Saved for the share and speak-other buttons.
									inputText = searchText;
									outputText = detailsInfo[1];
									phoneticsText = detailsInfo[2];
									outputField.setText(dictionaryActivity.getFormattedString(outputText));
									if (phoneticsText != null) {
										phoneticsField.setText(phoneticsText);
										phoneticsField.setVisibility(View.VISIBLE);
									} else {
										phoneticsField.setText("");
										phoneticsField.setVisibility(View.GONE);
									}
									shareButton.setVisibility(View.VISIBLE);
									// Speak-other is shown when local TTS exists for the target
									// language or online TTS supports its code.
									speakOtherButton.setVisibility(dictionaryActivity.isToLanguageTTSAvailable() || TTSUtils.isGoogleTTSAvailabe(dictionaryActivity.getLanguageCode())?View.VISIBLE:View.GONE);

									mAdapter.notifyDataSetChanged();
									// The button label shows the opposite of the current
									// study-plan membership, so a tap toggles it.
									if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlan(searchText)) {
										addToStudyPlanButton.setText(addToStudyPlan);
									} else {
										addToStudyPlanButton.setText(removeFromStudyPlan);
									}
									addToStudyPlanButton.setEnabled(true);
								}
							}catch(Exception e){
								LogUtils.log(dictionaryActivity, e);
							}
						}

						@Override
						protected String doInBackground(final String... params) {
							try{
								if (searchText != null && searchText.length() > 0) {
									// The display flags decide which optional fields (phonetics,
									// antonyms, example, definition) come back filled.
									detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(searchText, dictionaryActivity.isShowPhoneticsSymbol(), dictionaryActivity.isShowAntonyms(), dictionaryActivity.isShowExample(), dictionaryActivity.isShowDef());
									if(detailsInfo==null){
										// On a miss, the text is split into words for a multi-word
										// lookup. Apostrophes are doubled, the text is
										// upper-cased, and runs of separators such as spaces,
										// commas, dots, colons, slashes, "!", "?" and "+" split
										// it. So "good morning!" gives ["GOOD", "MORNING"]. A
										// single word yields length 1 and no multi-word query.
										final String []words = searchText.replace("'","''").toUpperCase(Locale.ENGLISH).split("[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+");
										if(words.length>1){
											multipleWords = dictionaryActivity.getDatabaseAccessor().getDataFromWords(words, true);
										}
									}
								}
								// Results are published before the history write so the screen
								// updates without waiting for it; history is written only when a
								// single word matched.
								publishProgress();
								if (detailsInfo != null) {
									dictionaryActivity.getDatabaseAccessor().addToHistory(
											detailsInfo[0], searchText,
											System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
									dictionaryActivity.setHistoryChanged(true);
								}
							}catch(Exception e){
								LogUtils.log(dictionaryActivity, e);
							}
							return null;
						}
					}.execute();
				} else {
					final String searchText = newText;
					new AsyncTask<String, String, String>() {
						private String[] detailsInfo;
						private List<String> engWordList;
						private List<List<String>> multipleWords;

						@Override
						protected void onPreExecute() {
							try{
								meaningContainerEng.setVisibility(View.GONE);
								meaningContainerOther.setVisibility(View.VISIBLE);

								listItems.clear();
								mAdapter.notifyDataSetChanged();
								outputField.setText("");
								phoneticsField.setText("");
								shareButton.setVisibility(View.INVISIBLE);
								speakOtherButton.setVisibility(View.GONE);
								topTextView.setText("");
								bottomTextView.setText("");

							}catch(Exception e){
								LogUtils.log(dictionaryActivity, e);
							}
						}

						@Override
						protected void onProgressUpdate(String... values) {
							try{
								if(multipleWords!=null && multipleWords.size()>0){
									if(dictionaryActivity.isEnableLinks()){
										String combinedWords = null;
										final Map<String, String> fomattedMapping = new HashMap<String, String>();
										for(int i=0,len=multipleWords.size();i<len;i++){
											List<String> strs = multipleWords.get(i);
											int len2 = strs.size();
											if(len2>1){
												String sub = null;
												for(int j=1;j<len2;j++){
													String org = strs.get(j);
													String formattted = dictionaryActivity.getFormattedString(org);
													fomattedMapping.put(formattted, org);
													if(j==1){
														if (j == len2 - 1) {
															sub = "(<u>" + formattted + "</u>)";
														} else {
															sub = "(<u>" + formattted + "</u>, ";
														}
													}else{
														if (j == len2 - 1) {
															sub += "<u>" + formattted + "</u>)";
														} else {
															sub += "<u>" + formattted + "</u>, ";
														}
													}
												}
												String org = strs.get(0);
												String formattted = dictionaryActivity.getFormattedString(org);
												fomattedMapping.put(formattted, org);
												if (combinedWords == null) {
													combinedWords = "<u>" + formattted + "</u>"+sub;
												} else {
													combinedWords = combinedWords + " ,<u>" + formattted + "</u>"+sub;
												}
											}
										}

										Spanned text = Utils.fromHtml(combinedWords);
										final SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
										UnderlineSpan[] underlines = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);
										for (UnderlineSpan span : underlines) {
											int start = strBuilder.getSpanStart(span);
											int end = strBuilder.getSpanEnd(span);
											final String message = fomattedMapping.get(strBuilder.subSequence(start, end).toString());
											int flags = strBuilder.getSpanFlags(span);
											ClickableSpan wordLink = new ClickableSpan() {
												public void onClick(View view) {
													try{
														hideAutoCompletePopUp = true;
														switchViewAnimator.setDisplayedChild(0);
														isEnglishMode=true;
														inputField.setText(Utils.initCap(message));
														inputField.setSelection(inputField.length());
														process(message, false);
													}catch(Exception e){
														LogUtils.log(dictionaryActivity, e);
													}

												}
											};
											strBuilder.setSpan(wordLink, start, end, flags);
										}
										topTextView.setText(strBuilder);
										topTextView.setMovementMethod(LinkMovementMethod.getInstance());
									}else{
										String combinedWords = null;
										for(int i=0,len=multipleWords.size();i<len;i++){
											List<String> strs = multipleWords.get(i);
											int len2 = strs.size();
											if(len2>1){
												String sub = null;
												for(int j=1;j<len2;j++){
													String org = strs.get(j);
													String formattted = dictionaryActivity.getFormattedString(org);
													if(j==1){
														if (j == len2 - 1) {
															sub = "(" + formattted + ")";
														} else {
															sub = "(" + formattted + ", ";
														}
													}else{
														if (j == len2 - 1) {
															sub += formattted + ")";
														} else {
															sub += formattted + ", ";
														}
													}
												}
												String org = strs.get(0);
												String formattted = dictionaryActivity.getFormattedString(org);
												if (combinedWords == null) {
													combinedWords = formattted+sub;
												} else {
													combinedWords = combinedWords + " ," + formattted+sub;
												}
											}
										}
										topTextView.setText(combinedWords);
									}
									topTextView.setVisibility(View.VISIBLE);
									bottomTextView.setVisibility(View.GONE);
								}else if (engWordList.size() > 0) {
									if(dictionaryActivity.isEnableLinks()){
										String engWords = null;
										for(int i=0,len=engWordList.size();i<len;i++){
											if (engWords == null) {
												engWords = "<u>"+Utils.initCap(engWordList.get(i))+"</u>";
											} else {
												engWords = engWords + ", <u>" + Utils.initCap(engWordList.get(i))+"</u>";
											}
										}

										Spanned text = Utils.fromHtml(engWords);
										final SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
										UnderlineSpan[] underlines = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);
										for (UnderlineSpan span : underlines) {
											int start = strBuilder.getSpanStart(span);
											int end = strBuilder.getSpanEnd(span);
											int flags = strBuilder.getSpanFlags(span);
											ClickableSpan wordLink = new ClickableSpan() {
												public void onClick(View view) {
													try{
														hideAutoCompletePopUp = true;
														// The clicked word is read from the builder at click
														// time using the captured range, so it is the
														// initCapped text as displayed.
														String message = strBuilder.subSequence(start, end).toString();
														switchViewAnimator.setDisplayedChild(0);
														isEnglishMode=true;
														inputField.setText(Utils.initCap(message));
														inputField.setSelection(inputField.length());
														process(message, false);
													}catch(Exception e){
														LogUtils.log(dictionaryActivity, e);
													}

												}
											};
											strBuilder.setSpan(wordLink, start, end, flags);
										}
										bottomTextView.setText(strBuilder);
										bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
									}else{

										String engWords = null;

										for(int i=0,len=engWordList.size();i<len;i++){
											if (engWords == null) {
												engWords = Utils.initCap(engWordList.get(i));
											} else {
												engWords = engWords + ", " + Utils.initCap(engWordList.get(i));
											}
										}
										bottomTextView.setText(engWords);
									}
									topTextView.setText(dictionaryActivity.getFormattedString(searchText));
									bottomTextView.setVisibility(View.VISIBLE);
									if(detailsInfo!=null){
										if (detailsInfo[4] != null && detailsInfo[4].length() > 0) {
											List<List<String>> vals = new ArrayList<List<String>>();
											JSONArray jArray = new JSONArray(detailsInfo[4]);
											List<String> fArray = new ArrayList<String>();
											if(jArray.length() > 0){
												fArray.add(null);
												for(int k = 0; k < jArray.length(); k++){
													fArray.add(jArray.getString(k));
												}
											}
											vals.add(fArray);
											ListItem listItem = new ListItem();
											listItem.setKey("ANTONYMS");
											listItem.setFirstTime(true);
											listItem.setVals(vals);
											listItems.add(listItem);
										}

										// Same group format as the English branch; this branch
										// shows no example or definition sections.
										if(detailsInfo[3] != null) {
											JSONArray jListItems = new JSONArray(detailsInfo[3]);
											for(int i = 0; i < jListItems.length(); i++){
												ListItem listItem = new ListItem();
												JSONArray jValues = jListItems.getJSONArray(i);
												List<List<String>> vals = new ArrayList<List<String>>();
												for(int j = 1; j < jValues.length(); j++){
													JSONArray jArray = jValues.getJSONArray(j);
													List<String> fArray = new ArrayList<String>();
													if(jArray.length() > 0){
														fArray.add(jArray.getString(0));
														for(int k = 1; k < jArray.length(); k++){

															String eText = jArray.getString(k);
															if("".equals(eText)){
																fArray.add(searchText);
															}else{
																fArray.add(eText);
															}

														}
													}
													vals.add(fArray);
												}
												listItem.setKey(dictionaryActivity.getForwordMappingValue(jValues.getInt(0)));
												listItem.setFirstTime(true);
												listItem.setVals(vals);
												listItems.add(listItem);
											}

										}
										mAdapter.notifyDataSetChanged();
										if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlanOther(searchText)) {
											addToStudyPlanButton.setText(addToStudyPlan);
										} else {
											addToStudyPlanButton.setText(removeFromStudyPlan);
										}
										addToStudyPlanButton.setEnabled(true);
									}
								} else {
									bottomTextView.setText("");
									topTextView.setText("");
									bottomTextView.setVisibility(View.GONE);
									if(showToast){
										Toast.makeText(dictionaryActivity, getString(R.string.message_no_word_found), Toast.LENGTH_SHORT).show();
									}
								}

							}catch(Exception e){
								LogUtils.log(dictionaryActivity, e);
							}

						}

						@Override
						protected String doInBackground(String... params) {
							try{
								// Phonetics are never requested for the other language; antonyms
								// follow the user setting.
								detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromOtherWord(searchText, false, dictionaryActivity.isShowAntonyms());
								engWordList = dictionaryActivity.getDatabaseAccessor().searchEnglishFromOtherWords(searchText);
								if(detailsInfo!=null){
									// When a row matched and several English translations exist,
									// the one for detailsInfo[0] is moved to the front, e.g.
									// ["big","large"] with main word "large" becomes
									// ["large","big"].
									if(engWordList.size()>1){
										String mainWord = dictionaryActivity.getDatabaseAccessor().getEnglisWordFromSerial(detailsInfo[0]);
										engWordList.remove(mainWord);
										engWordList.add(0, mainWord);
									}
								}else{
									// The multi-word fallback runs only when neither a detail row
									// nor any English translation was found; unlike the English
									// branch, the words are not upper-cased.
									if(engWordList.size()==0){
										final String []words = searchText.replace("'","''").split("[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+");
										if(words.length>1){
											multipleWords = dictionaryActivity.getDatabaseAccessor().getDataFromWords(words, false);
										}
									}
								}
								publishProgress();
								if (detailsInfo != null) {
									dictionaryActivity.getDatabaseAccessor().addToHistoryOther(
											detailsInfo[0], searchText,
											System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
									dictionaryActivity.setHistoryChanged(true);
								}
							}catch(Exception e){
								LogUtils.log(dictionaryActivity, e);
							}
							return null;
						}
					}.execute();

				}
				// Runs synchronously on every process() call, while the lookup task is still
				// running.
				dictionaryActivity.showInterstailAd();
	}




	/**
	 * Toggles study-plan membership for the word in the current direction and also pushes it onto
	 * wordStack. In the background it fetches only the row id, with every display flag off. It
	 * then adds or removes the word, broadcasts KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME, records
	 * history and sets the button text to the opposite action. onPostExecute applies that text or
	 * reports a miss.
	 */
	private void addRemoveFromStudyPlan(String nText, final boolean showToast) throws Exception {
		final String newText = (nText != null && nText.length() > 0) ? nText
				.trim() : nText;

		if (nText != null && nText.length() > 0) {
			wordStack.push(newText);
		}
		if(isEnglishMode){
			final String searchText = newText;
			new AsyncTask<String, String, String>() {
				private String[] detailsInfo;
				private String buttonText = "";

				@Override
				protected String doInBackground(String... params) {
					try{
						if (searchText != null && searchText.length() > 0) {
							detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(searchText, false, false, false, false);
						}
						if (detailsInfo != null) {
							if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlan(searchText)) {
								dictionaryActivity.getDatabaseAccessor().addToStudyPlan(detailsInfo[0],searchText, System.currentTimeMillis());
								// The broadcast tells other controllers that the study plan
								// changed; buttonText is the next action, so after adding the
								// button offers removal.
								getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
								buttonText = WordDetailsViewController.this.removeFromStudyPlan;
							} else {
								dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(detailsInfo[0]);
								getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
								buttonText = WordDetailsViewController.this.addToStudyPlan;
							}
							dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0], searchText,
									System.currentTimeMillis(),dictionaryActivity.getMaximimNumberOfHistoryEntries());
							dictionaryActivity.setHistoryChanged(true);
						}
					}catch(Exception e){
						LogUtils.log(dictionaryActivity, e);
					}
					return null;
				}
				@Override
				protected void onPostExecute(String result) {
					try{
						if (detailsInfo != null) {
							addToStudyPlanButton.setText(buttonText);
							addToStudyPlanButton.setEnabled(true);
						} else {
							// On a miss the button stays as it was unless showToast is set; the
							// add button passes true, so it is disabled and a toast appears.
							if(showToast){
								addToStudyPlanButton.setEnabled(false);
								Toast.makeText(dictionaryActivity, getString(R.string.message_no_word_found), Toast.LENGTH_SHORT).show();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}.execute();
		}else{
			// The other-language branch mirrors the English one through the *Other accessor
			// methods, so the two study plans and histories stay separate.
			final String searchText = newText;
			new AsyncTask<String, String, String>() {
				private String[] detailsInfo;
				private String buttonText = "";

				@Override
				protected String doInBackground(String... params) {
					try{
						detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromOtherWord(searchText, false, false);
						if (detailsInfo != null) {
							if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlanOther(searchText)) {
								dictionaryActivity.getDatabaseAccessor().addToStudyPlanOther(detailsInfo[0],searchText, System.currentTimeMillis());
								getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
								buttonText = WordDetailsViewController.this.removeFromStudyPlan;
							} else {
								dictionaryActivity.getDatabaseAccessor().removeFromStudyPlanOther(detailsInfo[0]);
								getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
								buttonText = WordDetailsViewController.this.addToStudyPlan;
							}
							dictionaryActivity.getDatabaseAccessor().addToHistoryOther(detailsInfo[0], searchText,
									System.currentTimeMillis(),dictionaryActivity.getMaximimNumberOfHistoryEntries());
							dictionaryActivity.setHistoryChanged(true);
						}
					}catch(Exception e){
						LogUtils.log(dictionaryActivity, e);
					}
					return null;
				}
				@Override
				protected void onPostExecute(String result) {
					try{
						if (detailsInfo != null) {
							addToStudyPlanButton.setText(buttonText);
							addToStudyPlanButton.setEnabled(true);
						} else {
							if(showToast){
								addToStudyPlanButton.setEnabled(false);
								Toast.makeText(dictionaryActivity, getString(R.string.message_no_word_found), Toast.LENGTH_SHORT).show();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}.execute();
		}
		dictionaryActivity.showInterstailAd();


	}

	/**
	 * Reacts to preference changes. Auto-search resets the dropdown to an empty adapter. The
	 * built-in keyboard setting rebuilds the drawer and, if the drawer is open with the button
	 * visible, enables the custom keyboard, otherwise disables it, clearing the input in both
	 * cases. Auto-detect rebuilds the drawer and re-syncs the keyboard. The font-size keys resize
	 * the text views.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try{
			if("KEY_AUTO_SEARCH_ON_OFF".equals(key)){
				this.isAutoSearchEnable = getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true);
				words.clear();
				ArrayAdapter<String> adap = new AutoCompleteAdapter(dictionaryActivity, inputField,
						android.R.layout.simple_list_item_1, words, false);
				inputField.setAdapter(adap);
			}else if("KEY_BUILT_IN_KEYBOARD_ON_OFF".equals(key)){
				handleLanguageButtonVisibility();
				// The custom keyboard is turned on only when its preference is on and the drawer
				// is open, matching what onDrawerOpened would do.
				if(this.isBuiltinKeyboardButtonVisible && this.switchViewAnimator.isOpened()){
					if(inputField.getText().length() > 0){
						inputField.setText("");
					}
					if(dictionaryActivity.isBuiltInKeyboardAvailble()){
						isBuiltInKeyboardEnabled = true;
						customKeyboard.registerEditText(inputField);
						syncKeyboard();
					}
				}else{
					if(inputField.getText().length() > 0){
						inputField.setText("");
					}
					if(dictionaryActivity.isBuiltInKeyboardAvailble()){
						isBuiltInKeyboardEnabled = false;
						customKeyboard.unregisterEditText(inputField);
						syncKeyboard();
					}
				}
			}else if("KEY_AUTO_DETECT_LANGUAGE_ON_OFF".equals(key)){
				handleLanguageButtonVisibility();
				syncKeyboard();
			}else if("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)){
				handleFontSizeChanged();
			}
		}catch(Exception e){
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Re-reads both pixel sizes from the activity and applies them to the views sized in init;
	 * notifyDataSetChanged makes the expandable list redraw its rows.
	 */
	private void handleFontSizeChanged() {
		try{
			englishTextSize = dictionaryActivity.getEnglishFontSize();
			otherTextSize = dictionaryActivity.getOtherFontSize();

			inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
			outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
			bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
			phoneticsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
			}
		}catch(Exception e){
			LogUtils.log(dictionaryActivity, e);
		}

	}

	/**
	 * Public entry for link taps that carry their own direction. It sets the mode and drawer from
	 * isEng, shows the word (initCapped for English) under the suppression flag, and runs a lookup
	 * without a toast.
	 */
	public void textLinkClicked(final String message, boolean isEng)  {
		try{
			hideAutoCompletePopUp = true;
			isEnglishMode = isEng;
			if(isEnglishMode){
				switchViewAnimator.setDisplayedChild(0);
				inputField.setText(Utils.initCap(message));
			}else{
				switchViewAnimator.setDisplayedChild(1);
				inputField.setText(message);
			}
			inputField.setSelection(inputField.length());
			process(message, false);
		}catch(Exception e){
			LogUtils.log(dictionaryActivity, e);
		}
	}
}
