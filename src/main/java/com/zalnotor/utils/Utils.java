/*
 * Stateless static helpers for the dictionary screens: text shaping, soft keyboard and dialog
 * handling, connectivity and running-service checks, and the background notification and daily
 * alarm. Nothing is cached; each helper fetches its system service on every call. The on and off
 * halves of each background feature must build matching identifiers. showNotification and
 * cancelNotification share NOTIFICATION_ID. scheduleWordOfTheDay builds the same broadcast
 * PendingIntent in both branches, so its cancel removes the alarm it set earlier.
 */
package com.zalnotor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galdavia.ur.DictionaryActivity;
import com.galdavia.ur.R;
import com.galdavia.ur.ScheduledReceiver;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Serves as both the notification id and the PendingIntent request code, so cancelNotification
	 * removes exactly what showNotification posted.
	 */
	private static final int NOTIFICATION_ID = 100;
	/**
	 * A word is a run of letters, optionally joined by apostrophes to further letter runs. So
	 * "don't" is one match, while digits, spaces, hyphens and punctuation end a word.
	 */
	private static final Pattern WORD = Pattern.compile("\\p{L}+('\\p{L}+)*");

	/** Upper-cases the first letter: "good morning" gives "Good morning". */
	public static String initCap(String text) {
		// Null and empty input are returned as given, which avoids substring on an empty string.
		if (text == null || text.length() == 0) {
			return text;
		}
		// Locale.ENGLISH keeps the result the same on every device language, for example under
		// Turkish rules for the letter i.
		return text.substring(0, 1).toUpperCase(Locale.ENGLISH) + text.substring(1);
	}

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String html) {
		return Html.fromHtml(html);
	}

	/** Escapes a line for HTML and underlines each of its words, so each becomes a link. */
	public static String getModifiedLinkedString(String line) {
		StringBuilder html = new StringBuilder();
		// Worked trace for "hi, you!": the gap before "hi" is empty, then "hi" is wrapped, the gap
		// ", " is escaped, "you" is wrapped, and the tail "!" is appended. The result is
		// "<u>hi</u>, <u>you</u>!".
		Matcher matcher = WORD.matcher(line);
		int last = 0;
		while (matcher.find()) {
			html.append(TextUtils.htmlEncode(line.substring(last, matcher.start())))
					.append("<u>").append(TextUtils.htmlEncode(matcher.group())).append("</u>");
			// last marks the end of the previous word, so every gap between words is appended
			// exactly once.
			last = matcher.end();
		}
		// Appends the text after the last word; a line with no letters is returned fully escaped
		// and without underlines.
		return html.append(TextUtils.htmlEncode(line.substring(last))).toString();
	}

	/** True only for text made of letters, such as a single word. */
	public static boolean isAlpha(String text) {
		// matches needs the whole string to fit, so "" and "good morning" (space) are both false.
		return text.matches("\\p{L}+");
	}

	public static void hideKeyboard(Activity activity) {
		// Falls back to the decor view when nothing has focus, so a window token is still
		// available for hiding.
		View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is nothing to show the keyboard for, so the call does
		// nothing.
		if (view != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void showAlertMessage(Context context, String title, String message) {
		// A null listener leaves the button with only the dialog's default dismiss.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	public static void showAlertMessage(Context context, String title, String message,
			String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener).show();
	}

	public static boolean isDeviceOnline(Context context) {
		NetworkInfo networkInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	/** Shows the lasting status-bar icon that opens the dictionary. */
	@SuppressWarnings("deprecation")
	public static void showNotification(Context context) {
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, so repeated
		// calls do not pile up intents.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID,
				new Intent(context, DictionaryActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		// setOngoing keeps the notification from being swiped away; only cancelNotification
		// removes it.
		Notification notification = new Notification.Builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.notification_text))
				.setSmallIcon(R.drawable.icon).setContentIntent(pendingIntent)
				.setOngoing(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(NOTIFICATION_ID, notification);
	}

	public static void cancelNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(NOTIFICATION_ID);
	}

	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares by class name against every running service; Integer.MAX_VALUE asks for the
		// whole list.
		for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fires ScheduledReceiver every day at 9:00 while the word of the day is on, and cancels it
	 * when it is off.
	 */
	public static void scheduleWordOfTheDay(Context context, SharedPreferences sharedPreferences) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 111 plus the receiver intent identify this PendingIntent. The cancel branch
		// builds the same one, so it removes the alarm set earlier.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 111,
				new Intent(context, ScheduledReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		// Defaults to true, so the alarm is set on a fresh install, matching the settings screen
		// default.
		if (sharedPreferences.getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true)) {
			Calendar next = Calendar.getInstance();
			next.set(Calendar.HOUR_OF_DAY, 9);
			next.set(Calendar.MINUTE, 0);
			next.set(Calendar.SECOND, 0);
			next.set(Calendar.MILLISECOND, 0);
			// The check is <=, so 9:00 sharp also moves to tomorrow. At 10:30, today's 9:00 has
			// passed and the first alarm is tomorrow at 9:00; at 8:00 it stays today.
			if (next.getTimeInMillis() <= System.currentTimeMillis()) {
				next.add(Calendar.DAY_OF_MONTH, 1);
			}
			// RTC follows wall-clock time. After the first time, the alarm repeats every
			// INTERVAL_DAY.
			alarmManager.setRepeating(AlarmManager.RTC, next.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, pendingIntent);
		} else {
			alarmManager.cancel(pendingIntent);
		}
	}
}
