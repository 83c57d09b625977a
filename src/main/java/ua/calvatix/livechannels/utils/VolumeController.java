/*
 * Raises or lowers the music stream by one volume step, with the system volume panel shown. A null
 * AudioManager or any exception leaves the volume as it is, and exceptions are logged to Timber.
 */
package ua.calvatix.livechannels.utils;

import android.content.Context;
import android.media.AudioManager;

import timber.log.Timber;

public class VolumeController {

	public static void decreaseVolume(Context context) {
		adjustVolume(context, AudioManager.ADJUST_LOWER);
	}

	/**
	 * direction is an AudioManager adjust constant; the public methods pass ADJUST_RAISE or
	 * ADJUST_LOWER.
	 */
	private static void adjustVolume(Context context, int direction) {
		try {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				//unmute first so the adjustment is audible
				if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
					audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
				}

				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
			}
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	public static void increaseVolume(Context context) {
		adjustVolume(context, AudioManager.ADJUST_RAISE);
	}
}
