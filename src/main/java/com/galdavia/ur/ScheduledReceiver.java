/*
 * When its broadcast arrives and the word-of-the-day preference is on (it defaults to on), it
 * reads the word from the database and posts a notification. Tapping the notification opens
 * DictionaryActivity with that word. The notification, its PendingIntent request code and an
 * intent extra all use the number 111.
 */
package com.galdavia.ur;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalnotor.db.DatabaseAccessor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScheduledReceiver extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);

			if (sharedPreferences.getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true)) {
				String contentTitle = context
						.getString(R.string.word_of_the_day_title);

				DatabaseAccessor databaseAccessor = new DatabaseAccessor(
						context);
				String wordOfTheDay = databaseAccessor.getWordOfTheDay();
				// The database is closed as soon as the single word has been read.
				databaseAccessor.closeDB();

				Intent notificationIntent = new Intent(context,
						DictionaryActivity.class);
				notificationIntent.setAction(Intent.ACTION_SEND);
				notificationIntent.putExtra(Intent.EXTRA_TEXT, wordOfTheDay);
				notificationIntent.putExtra(
						"KEY_WORD_OF_THE_DAY_NOTIFICATION_ID",
						111);
				// The word, wrapped in single quotes, fills the placeholder in the word_of_the_day
				// string.
				String textMessage = String.format(context
						.getString(R.string.word_of_the_day), "'" + wordOfTheDay + "'");

				// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
				// request code 111, so a tap opens the newest word rather than an older one.
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						111,
						notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				Notification notification;

				// Jelly Bean and later use Notification.Builder; older releases use the legacy
				// constructor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					notification = new Notification.Builder(context)
							.setContentTitle(contentTitle)
							.setContentText(textMessage)
							.setSmallIcon(R.drawable.icon)
							.setContentIntent(pendingIntent).setAutoCancel(true)
							.setOngoing(false).build();
				} else {
					notification = new Notification(R.drawable.icon,
							contentTitle, System.currentTimeMillis());
					try {
						// setLatestEventInfo is looked up by reflection so this code needs no
						// compile-time reference to it; any reflection failure is only logged.
						Method deprecatedMethod = notification.getClass()
								.getMethod("setLatestEventInfo", Context.class,
										CharSequence.class, CharSequence.class,
										PendingIntent.class);
						deprecatedMethod.invoke(notification, context,
								contentTitle, textMessage, pendingIntent);
					} catch (NoSuchMethodException ex) {
						Log.i("DREG", "Method not found", ex);
					} catch (InvocationTargetException ex) {
						Log.i("DREG", "Method not found", ex);
					} catch (IllegalArgumentException ex) {
						Log.i("DREG", "Method not found", ex);
					} catch (IllegalAccessException ex) {
						Log.i("DREG", "Method not found", ex);
					}
					// Setting contentIntent directly keeps the tap action even when the reflective
					// call failed.
					notification.contentIntent = pendingIntent;
				}
				((NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE))
						.notify(111,
								notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
