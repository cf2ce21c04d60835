/*
 * Drives the dictionary screen through Robolectric shadows to check speech and sharing:
 * pronouncing with the device voice, falling back to an online voice for Urdu, turning recognised
 * speech into a search, and sharing or copying a translation. Every test calls start() before it
 * touches the activity, and voiceReady() must follow start(), because it takes the last
 * TextToSpeech instance that was created. TTSUtils.ONLINE_LANGUAGES is static and one test removes
 * Urdu from it, so the @After method restores it for the tests that run later.
 */
package com.galdavia.ur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.zalnotor.tts.TTSUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SpeechShareTest extends DictionaryTestBase {

	/**
	 * Runs after every test, so the removal in urduWithoutDeviceVoiceAsksForTheOnlineVoice cannot
	 * leave Urdu without an online voice for later tests.
	 */
	@After
	public void restoreOnlineLanguages() {
		TTSUtils.ONLINE_LANGUAGES.add("ur");
	}

	/** The device voice reports its languages once it is ready. */
	private TextToSpeech voiceReady() {
		// The last instance created is the activity's own engine, made during start().
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Calls the init listener by hand with SUCCESS, so the activity treats the engine as ready
		// before any speak call.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	private boolean onlineVoiceOn() {
		// A missing key reads as false, so "off" also covers a preference that was never written.
		return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("KEY_ENABLE_ONLINE_TTS", false);
	}

	/**
	 * Idles after the click, so the work the dialog button triggers has run before the caller
	 * asserts.
	 */
	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void pronounceAndSpeakTheMeaningWithTheDeviceVoice() {
		// Both sides of the dictionary have a device voice here. The Urdu test registers neither,
		// which is what sends it to the online voice.
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		ShadowTextToSpeech.addLanguageAvailability(new Locale("ur"));
		start();
		TextToSpeech tts = voiceReady();
		click(R.id.button_pronunce);
		// Before any translation there is nothing to speak, so pronounce only shows a toast.
		assertEquals(activity.getString(R.string.message_no_text_to_pronounce), ShadowToast.getTextOfLatestToast());
		translate("water");
		click(R.id.button_pronunce);
		assertEquals("water", shadowOf(tts).getLastSpokenText());
		assertEquals(View.VISIBLE, view(R.id.button_speak_other).getVisibility());
		click(R.id.button_speak_other);
		assertEquals("پانی", shadowOf(tts).getLastSpokenText());
		// Speaking the meaning switches the engine to Urdu, not just the text.
		assertEquals("ur", shadowOf(tts).getCurrentLanguage().getLanguage());
	}

	@Test
	public void urduWithoutDeviceVoiceAsksForTheOnlineVoice() throws Exception {
		start();
		// No languages are registered, so the device voice cannot speak Urdu and pronounce opens
		// the online-voice dialog instead.
		voiceReady();
		View pronounce = view(R.id.button_pronunce);
		translate("پانی");
		click(R.id.button_pronunce);
		// Declining must leave the online preference off.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(onlineVoiceOn());

		// The expected request URL is the resource format filled with the language code and the
		// UTF-8, URL-encoded text. Registering media info for exactly that URL makes playback fail
		// if the activity builds the URL differently.
		String url = String.format(activity.getString(R.string.online_tts_url), "ur", URLEncoder.encode("پانی", "UTF-8"));
		// MediaInfo(1000, 0) gives a 1000 ms clip that is ready at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		click(R.id.button_pronunce);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(onlineVoiceOn());
		// Pronounce stays disabled while the clip plays.
		assertFalse(pronounce.isEnabled());
		// Two seconds is past the 1000 ms duration, so completion has fired and re-enabled the
		// button.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(pronounce.isEnabled());

		// A null active network counts as offline, so the offline dialog appears even though the
		// online voice is now on.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(R.id.button_pronunce);
		assertEquals(activity.getString(R.string.offline_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// With Urdu removed from the online list, no voice is left and the toast names the
		// language.
		TTSUtils.ONLINE_LANGUAGES.remove("ur");
		click(R.id.button_pronunce);
		assertEquals(String.format(activity.getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device), "Urdu"),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void speechToTextSearchesTheRecognisedText() {
		Intent recognize = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		recognizer.activityInfo.name = "Recognizer";
		// The package manager gets a resolvable recognizer before start(), so the mic button is
		// shown. Compare micIsHiddenWithoutARecognizer.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(recognize, recognizer);
		start();
		click(R.id.button_speech_to_text);
		// Replying to the captured request keeps its request code, which is how the result reaches
		// the activity.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		ArrayList<String> results = new ArrayList<String>();
		results.add("water");
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
		idle();
		// The recognised "water" appears capitalised in the search field and is translated.
		assertEquals("Water", field().getText().toString());
		assertEquals("پانی", text(R.id.output_view));

		click(R.id.button_speech_to_text);
		// A result code that is neither RESULT_OK nor RESULT_CANCELED, with no data, leads to the
		// server-error dialog.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 3, null);
		idle();
		assertEquals("Google Server Error! Please check network status!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void micIsHiddenWithoutARecognizer() {
		start();
		assertEquals(View.GONE, view(R.id.button_speech_to_text).getVisibility());
	}

	@Test
	public void shareOrCopyTheWordAndItsMeaning() {
		start();
		translate("good");
		click(R.id.button_share);
		// Item 0 shares the text through a chooser, and the real ACTION_SEND intent is wrapped in
		// its EXTRA_INTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is "word: meaning".
		assertEquals("good: اچھا", send.getStringExtra(Intent.EXTRA_TEXT));

		click(R.id.button_share);
		// Item 1 copies the same text to the clipboard.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("good: اچھا", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		long lastCopy = PreferenceManager.getDefaultSharedPreferences(activity).getLong("LAST_COPY_TIME", 0);
		// LAST_COPY_TIME must have been stamped within the last minute.
		assertTrue(System.currentTimeMillis() - lastCopy < 60000);
		// Copying starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
