/*
 * Posts and clears status-bar notifications for incoming messages, and plays a short notification
 * tone for chat messages. Both paths share the static timestamp last, so a sound from either one
 * mutes both for the next 5 seconds. Each path also checks the ringer mode and the user's sound
 * setting before making any sound.
 */
package com.garretix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.text.TextUtils;

import com.garretix.R;
import com.garretix.entity.IPushMessageData;
import com.garretix.entity.UserSettings;
import com.garretix.tools.SysConfigTool;

public class BendiNotification {

	/**
	 * Time in milliseconds of the last sound; it starts at 0, so the first check is not throttled.
	 */
	private static long last;

	public static void newMessageNotify(Context context, IMessageBase msgData) {
		// The id decides which notification gets replaced. Chat messages share id 1 with a fixed
		// text, LOGOUT uses 2, and every other category uses 3 with the body of its data cast to
		// IPushMessageData, so a newer notification of the same kind overwrites the older one.
		int notifyId = 1;
		String contentText = "你有新的消息";
		switch (msgData.getCategory()) {
		case IMessageBase.SEND_RECEIVE:
			break;
		case IMessageBase.LOGOUT:
			notifyId = 2;
			contentText = ((IPushMessageData) msgData.getData()).getBody();
			break;
		default:
			notifyId = 3;
			contentText = ((IPushMessageData) msgData.getData()).getBody();
			break;
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		UserSettings setting = SysConfigTool.getSettings();

		Intent i = new Intent("com.garretix.main.main");
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder = new Notification.Builder(context)
				.setAutoCancel(true)
				.setContentTitle(
						context.getResources().getString(R.string.app_name))
				.setContentText(contentText).setContentIntent(pi)
				.setSmallIcon(R.drawable.notification_logo)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
				.setLights(0x00ff00, 100, 3000)
				.setWhen(System.currentTimeMillis());

		// 铃声模式正常，开启了声音，且5秒内没响过
		if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
				&& setting != null && setting.getSound() == 1 && !isFast()) {
			// Sound and vibration are added only on this path, and last is updated only here, so a
			// silent notification does not restart the 5 second window.
			builder.setDefaults(Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE);
			last = System.currentTimeMillis();
		}
		Notification n = builder.getNotification();
		notificationManager.notify(notifyId, n);
	}

	public static void cancelMessageNotify(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, not only message ones.
		notificationManager.cancelAll();
	}

	public static void sound(String grpid, Context context) {
		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// 铃声模式正常，且5秒内没响过
		if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
				&& !isFast()) {
			// 设置是否响
			if (TextUtils.isEmpty(grpid)) {
				UserSettings setting = SysConfigTool.getSettings();
				if ((null != setting) && setting.getSound() == 1) {

				} else {
					return;
				}
			} else {
				// For group messages the tone is skipped when getGroupSetting returns true; for
				// other messages it needs a UserSettings sound value of 1.
				boolean isSet = SysConfigTool.getGroupSetting();
				if (isSet) {
					return;
				}
			}

			final MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(context,
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				// The player releases itself when playback ends; if setup throws, the catch
				// releases it instead.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.prepare();
				mediaPlayer.start();
				last = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
				mediaPlayer.release();
			}
		}

	}

	private static boolean isFast() {
		// Example: with last = 10000, a check at 14999 gives 4999 < 5000 and is throttled; at
		// 15000 the difference is 5000 and sound is allowed again.
		return (System.currentTimeMillis() - last) < 5000;
	}
}
