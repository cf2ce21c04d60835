/*
 * Re-applies the stored preferences each time a broadcast arrives, whatever its action. It shows
 * or removes the notification bar icon, starts or stops CopyScannerService to match its switch,
 * and hands the preferences to Utils to schedule the word of the day.
 */
package com.galdavia.ur;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalnotor.utils.Utils;

public class BootReceiver extends BroadcastReceiver {

	public BootReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent bootintent) {

		try {
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The default is true, so the icon is shown unless the user has turned it off.
			if (sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", true)) {
				Utils.showNotification(context);
			} else {
				Utils.cancelNotification(context);
			}
			if (sharedPreferences.getBoolean("COPY_SCANNER_ON_OFF", false)) {
				// The running check avoids a second startService, which would run onStartCommand
				// again and register another clipboard listener.
				if (!Utils.isServiceRunning(context, CopyScannerService.class)) {
					context.startService(new Intent(context,
							CopyScannerService.class));
				}
			} else {
				if (Utils.isServiceRunning(context, CopyScannerService.class)) {
					context.stopService(new Intent(context,
							CopyScannerService.class));
				}
			}
			Utils.scheduleWordOfTheDay(context, sharedPreferences);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
