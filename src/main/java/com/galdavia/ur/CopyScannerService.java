/*
 * While the service runs, it watches the system clipboard and opens DictionaryActivity with each
 * newly copied text as an ACTION_SEND extra. onStartCommand builds and registers the listener and
 * keeps it in a field. onDestroy then removes that same instance.
 */
package com.galdavia.ur;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.zalnotor.utils.Utils;

@SuppressLint("NewApi")
public class CopyScannerService extends Service {

	/**
	 * This holds the listener registered by the latest onStartCommand, so onDestroy can remove it.
	 */
	private ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started only, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Clipboard change listeners exist only from Honeycomb on; below that, the service
			// runs without listening.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

				final SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(this);
				final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
					public void onPrimaryClipChanged() {
						try {
							// A copy within 2000 ms of LAST_COPY_TIME is ignored. For example, a
							// stored 10,000 and a copy at 11,500 give 1,500, which is not greater
							// than 2000.
							if ((System.currentTimeMillis() - sharedPreferences
									.getLong("LAST_COPY_TIME", 0L)) > 2000L) {
								// Only the first item of the clip is used.
								ClipData.Item item = clipboard
										.getPrimaryClip().getItemAt(0);
								String pasteData = item.getText().toString();
								if (pasteData!=null && pasteData.length()>0) {
									pasteData = pasteData.trim();
									boolean isOnlyForWord = sharedPreferences.getBoolean(
											"COPY_SCAN_ONLY_ON_WORD", false);
									// With word-only mode off, any non-empty text passes; with it
									// on, the trimmed text must pass Utils.isAlpha.
									if (!isOnlyForWord
											|| Utils.isAlpha(pasteData)) {
										Intent i = new Intent(CopyScannerService.this,
												DictionaryActivity.class);
										i.setAction(Intent.ACTION_SEND);
										i.putExtra(Intent.EXTRA_TEXT, pasteData);
										// The service is not an activity, so the launch needs a
										// new task.
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				clipboard
						.addPrimaryClipChangedListener(onPrimaryClipChangedListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If the system kills the service, it recreates it and calls onStartCommand again, which
		// registers a fresh listener.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard
						.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
