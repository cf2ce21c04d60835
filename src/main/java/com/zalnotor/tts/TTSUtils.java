package com.zalnotor.tts;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.galdavia.ur.R;
import com.zalnotor.utils.LogUtils;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The online voice: the text's audio is streamed from the address in R.string.online_tts_url.
 */
public class TTSUtils {

	/** Language codes that the online voice serves. */
	public static final Set<String> ONLINE_LANGUAGES = new HashSet<String>(Arrays.asList("en", "ur"));

	public static boolean isGoogleTTSAvailabe(String languageCode) {
		return ONLINE_LANGUAGES.contains(languageCode);
	}

	/** Plays the text in the given language; the view stays disabled while it plays. */
	@SuppressWarnings("deprecation")
	public static void playBack(String languageCode, String text, Context context, final View view) {
		view.setEnabled(false);
		final MediaPlayer mediaPlayer = new MediaPlayer();
		final MediaPlayer.OnCompletionListener done = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				view.setEnabled(true);
			}
		};
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(String.format(context.getString(R.string.online_tts_url),
					languageCode, URLEncoder.encode(text, "UTF-8")));
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.setOnCompletionListener(done);
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					done.onCompletion(mp);
					return true;
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			done.onCompletion(mediaPlayer);
			LogUtils.log(context, e);
		}
	}
}
