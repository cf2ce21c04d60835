/*
 * Tests the background behaviour under Robolectric. Boot applies the notification icon, copy
 * scanner and daily alarm settings, and the first app start does the same. The clipboard scanner
 * opens the dictionary with copied text, and the word-of-the-day alarm posts a notification that
 * opens its word. Helpers read shadowed system services from the test application and idle the
 * main looper after each action, so receivers and listeners have run before assertions.
 * Preferences are the default shared preferences, so each test starts from defaults.
 */
package com.galdavia.ur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class BackgroundTest extends DictionaryTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * sendBroadcast only queues delivery; idling the looper runs the receivers.
	 */
	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
	}

	/**
	 * Replacing the primary clip notifies clip listeners; the empty label does not matter.
	 */
	private void copy(String text) {
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
		idle();
	}

	@Test
	public void bootShowsTheIconAndSchedulesTheWordOfTheDay() {
		boot();
		// Defaults: the icon is shown, the scanner is off so no service starts, and the word of
		// the day schedules a daily alarm.
		assertEquals(1, shadowOf(notifications()).size());
		assertNull(shadowOf(app).getNextStartedService());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// Flips all three boot settings so the second boot must reverse each effect.
		preferences.edit().putBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", false)
				.putBoolean("COPY_SCANNER_ON_OFF", true).putBoolean("KEY_SHOW_WORD_OF_THE_DAY", false).commit();
		boot();
		assertEquals(0, shadowOf(notifications()).size());
		assertEquals(CopyScannerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Exactly one service start is expected; a second null read proves nothing else was
		// started.
		assertNull(shadowOf(app).getNextStartedService());
		// A disabled word of the day leaves no alarm, because the scheduler cancels it.
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void firstStartAppliesTheBootSettings() {
		start();
		assertEquals(1, shadowOf(notifications()).size());
		assertNotNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void copyScannerOpensTheDictionaryWithCopiedWords() {
		// Creates and starts the service directly, with flags 0 and start id 1, so it listens to
		// the clipboard.
		Robolectric.buildService(CopyScannerService.class).create().startCommand(0, 1);
		copy("water");
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, opened.getAction());
		assertEquals("water", opened.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(DictionaryActivity.class.getName(), opened.getComponent().getClassName());

		// With only-words scanning on, text with a space is ignored and a single word is still
		// sent.
		preferences.edit().putBoolean("COPY_SCAN_ONLY_ON_WORD", true).commit();
		copy("good morning");
		assertNull(shadowOf(app).getNextStartedActivity());
		copy("morning");
		assertNotNull(shadowOf(app).getNextStartedActivity());

		// A copy time of now makes the next copy arrive too soon after the last, so it is skipped.
		preferences.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis()).commit();
		copy("water");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void wordOfTheDayNotificationOpensTheWord() throws Exception {
		String word = new DatabaseAccessor(app).getWordOfTheDay();
		// Two separate accessors return the same word, so the choice is stable rather than drawn
		// again per call.
		assertEquals(word, new DatabaseAccessor(app).getWordOfTheDay());
		// The daily alarm set at boot fires the receiver.
		boot();
		// Fires the scheduled PendingIntent by hand, as the alarm would.
		alarms().getNextScheduledAlarm().operation.send();
		idle();
		// Notification id 111 carries the word, quoted inside its text.
		Notification notification = shadowOf(notifications()).getNotification(111);
		assertTrue(shadowOf(notification).getContentText().toString().contains("'" + word + "'"));

		// Starts the activity from the notification's saved intent, as tapping it would.
		start(shadowOf(notification.contentIntent).getSavedIntent());
		// The field shows the word capitalised by initCap.
		assertEquals(Utils.initCap(word), field().getText().toString());
		assertTrue(text(R.id.output_view).length() > 0);
		assertNull(shadowOf(notifications()).getNotification(111));

		preferences.edit().putBoolean("KEY_SHOW_WORD_OF_THE_DAY", false).commit();
		// Calls the receiver directly with the preference off; it must post nothing.
		new ScheduledReceiver().onReceive(app, new Intent());
		assertNull(shadowOf(notifications()).getNotification(111));
	}

}
