/*
 * Builds the settings screen in code inside the layout's settings container. It adds one check box
 * per boolean preference, two seek bars for text-size factors, and a radio group for the theme.
 * Each control is set from the stored value before its listener is attached, so building the
 * screen writes nothing; later changes are committed at once. A change to one of the boot-governed
 * keys reruns the boot handling so it takes effect without a restart.
 */
package com.zalnotor.viewcontroller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.ur.BootReceiver;
import com.galdavia.ur.R;

import java.util.Arrays;

/**
 * One control per user preference; each writes its preference at once, with the default that its
 * reader uses.
 */
public class SettingsViewController extends AbstractViewController {

	/**
	 * Parallel to SWITCH_DEFAULTS and to the settings_switch_labels array: index i of each
	 * describes one check box, so all three must keep the same order and length.
	 */
	private static final String[] SWITCH_KEYS = {"KEY_AUTO_SEARCH_ON_OFF", "KEY_BUILT_IN_KEYBOARD_ON_OFF",
			"KEY_AUTO_DETECT_LANGUAGE_ON_OFF", "KEY_ENABLE_ONLINE_TTS", "KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF",
			"COPY_SCANNER_ON_OFF", "COPY_SCAN_ONLY_ON_WORD", "KEY_SHOW_WORD_OF_THE_DAY", "KEY_ENABLE_LINKS",
			"KEY_SHOW_PHONETICS", "KEY_SHOW_ANTONYMS", "KEY_SHOW_EXAMPLE", "KEY_SHOW_DEFINITIONS",
			"KEY_SHOW_ADDED_WORDS", "KEY_USE_DEFAULT_FONT"};
	/**
	 * Each default must equal the one used where the preference is read, or a box would show a
	 * different state than the app acts on. For example, KEY_SHOW_WORD_OF_THE_DAY is true here and
	 * in Utils.scheduleWordOfTheDay.
	 */
	private static final boolean[] SWITCH_DEFAULTS = {true, true, true, false, true, false, false, true, true,
			true, true, true, true, true, false};
	/** Applied by BootReceiver, which is run again when one of them changes. */
	private static final String[] BOOT_KEYS = {"KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", "COPY_SCANNER_ON_OFF",
			"KEY_SHOW_WORD_OF_THE_DAY"};

	public SettingsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.settings);
		LinearLayout container = (LinearLayout) getView().findViewById(R.id.settings_container);
		// This array needs at least SWITCH_KEYS.length entries, or labels[i] throws while
		// building.
		String[] labels = getActivity().getResources().getStringArray(R.array.settings_switch_labels);
		for (int i = 0; i < SWITCH_KEYS.length; i++) {
			final String key = SWITCH_KEYS[i];
			CheckBox checkBox = new CheckBox(getActivity());
			checkBox.setText(labels[i]);
			// Checked before the listener is attached, so the initial state is not written back.
			checkBox.setChecked(getSharedPreferences().getBoolean(key, SWITCH_DEFAULTS[i]));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					getSharedPreferences().edit().putBoolean(key, isChecked).commit();
				}
			});
			container.addView(checkBox);
		}
		addFontFactor(container, "KEY_FONT_FACTOR_ENGLISH", R.string.font_size_english);
		// The second factor uses the odd key KEY_FONT_FACTOR_BENGALI with the font_size_other
		// label; readers must use the same key.
		addFontFactor(container, "KEY_FONT_FACTOR_BENGALI", R.string.font_size_other);

		addLabel(container, getString(R.string.theme_style));
		RadioGroup themes = new RadioGroup(getActivity());
		String[] names = getActivity().getResources().getStringArray(R.array.theme_names);
		// Parallel to names: button i stands for values[i]; the final array is captured by the
		// listener.
		final int[] values = getActivity().getResources().getIntArray(R.array.theme_values);
		for (int i = 0; i < names.length; i++) {
			RadioButton button = new RadioButton(getActivity());
			// Ids start at 1 so the listener can map back with checkedId - 1. For example, the
			// second button has id 2 and stores values[1].
			button.setId(i + 1);
			button.setText(names[i]);
			themes.addView(button);
			// The stored value defaults to 0; if no theme value equals it, no button starts
			// checked.
			if (values[i] == getSharedPreferences().getInt("KEY_THEME_STYLE", 0)) {
				themes.check(button.getId());
			}
		}
		// Attached after the initial check, so preselecting the stored theme causes no write.
		themes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				getSharedPreferences().edit().putInt("KEY_THEME_STYLE", values[checkedId - 1]).commit();
			}
		});
		container.addView(themes);
	}

	private void addLabel(LinearLayout container, String text) {
		TextView label = new TextView(getActivity());
		label.setText(text);
		container.addView(label);
	}

	/** A factor in percent, from 50 to 200. */
	private void addFontFactor(LinearLayout container, final String key, int labelId) {
		addLabel(container, getString(labelId));
		SeekBar seekBar = new SeekBar(getActivity());
		// Progress runs 0 to 150 and is offset by 50, giving factors 50 to 200 percent.
		seekBar.setMax(150);
		// The default factor of 100 starts the bar at progress 50.
		seekBar.setProgress(getSharedPreferences().getInt(key, 100) - 50);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Also fires for programmatic setProgress, because fromUser is ignored. Progress
				// 150 stores 200.
				getSharedPreferences().edit().putInt(key, progress + 50).commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		container.addView(seekBar);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the three boot keys react; other changes are left to the screens that read them.
		if (Arrays.asList(BOOT_KEYS).contains(key)) {
			// Calls onReceive directly with an empty Intent instead of broadcasting, so it runs
			// synchronously on this thread.
			new BootReceiver().onReceive(getActivity(), new Intent());
		}
	}
}
