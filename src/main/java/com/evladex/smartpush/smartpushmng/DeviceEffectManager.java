/*
 * Plays the default notification sound and vibrates the device for an incoming push, each gated by
 * a user preference that is read fresh on every call. Vibration is further limited by the current
 * ringer mode.
 */
package com.evladex.smartpush.smartpushmng;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.evladex.smartpush.util.Preferences;

public class DeviceEffectManager {
	/**
	 * Vibration length in milliseconds, passed to Vibrator.vibrate(long).
	 */
	public static final int VIBRATION_DURATION = 500;
	private Context mContext;

	public DeviceEffectManager(Context context) {
		this.mContext = context;
	}

	public void setDeviceEffect() {

		Preferences preference = new Preferences(this.mContext);

		if (preference.getSound() == true) {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			Ringtone ringtone = RingtoneManager.getRingtone(mContext,
					notification);

			// getRingtone can return null when no default notification sound is available; in that
			// case only a log line is written.
			if (ringtone == null) {
				Log.i("DEVICE", "ringtone is null");
			} else {
				ringtone.play();
			}
		}

		if (preference.getVibration() == true) {
			// check mobile mode
			AudioManager clsAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			boolean blnAudible = false;

			switch (clsAudioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT: // 무음 모드
				blnAudible = false;

				break;
			case AudioManager.RINGER_MODE_VIBRATE: // vibration 모드
				blnAudible = true;
				break;
			case AudioManager.RINGER_MODE_NORMAL: // 일반 모드
				blnAudible = true;
				break;
			}

			// Only silent mode suppresses vibration; vibrate and normal modes both allow it, and
			// any other mode value keeps the false default.
			if (blnAudible) {
				Vibrator vibrator = (Vibrator) mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(VIBRATION_DURATION);
			}
		}

	}
}
