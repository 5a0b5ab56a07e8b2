/*
 * Posts one chat notification for an incoming message and cancels it again. Every post and cancel
 * uses NOTIFY_ID, so a newer message replaces the earlier notification instead of adding another.
 * The vibrate setting is read from HXSDKHelper's model on each message. On API 26 and later it
 * picks one of two channels, and on older releases it sets the builder's vibration directly.
 */
package com.easemob.applib.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.easemob.chat.EMMessage;

/**
 * 新消息通知：发一条通知栏消息，是否震动由设置决定
 */
public class HXNotifier {
	public static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "chat_msg";
	private static final String CHANNEL_ID_VIBRATE = "chat_msg_vibrate";
	/**
	 * Uses the platform format: a start delay followed by alternating vibrate and pause durations
	 * in milliseconds.
	 */
	private static final long[] VIBRATE_PATTERN = new long[] { 0, 180, 80, 120 };

	protected Context appContext;
	protected NotificationManager notificationManager;

	public HXNotifier(Context context) {
		appContext = context;
		// A null context leaves the manager null, which makes both onNewMsg and reset do nothing.
		if (context != null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	/**
	 * 收到新消息时提示
	 */
	public synchronized void onNewMsg(EMMessage message) {
		if (notificationManager == null || message == null) {
			return;
		}
		boolean vibrate = HXSDKHelper.getInstance().getModel().getSettingMsgVibrate();
		String from = message.getFrom() == null ? "" : message.getFrom();
		String title = "新消息";
		String text = from + "发来一条新消息";

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// The app cannot change a channel's vibration after the channel is created, so
			// toggling the setting switches between two channel ids instead. Creating a channel
			// that already exists again does no harm.
			String channelId = vibrate ? CHANNEL_ID_VIBRATE : CHANNEL_ID;
			NotificationChannel channel = new NotificationChannel(channelId, vibrate ? "新消息(震动)" : "新消息",
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableVibration(vibrate);
			if (vibrate) {
				channel.setVibrationPattern(VIBRATE_PATTERN);
			}
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(appContext, channelId);
		} else {
			builder = new Notification.Builder(appContext);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		if (vibrate) {
			builder.setVibrate(VIBRATE_PATTERN);
		}
		// Tapping the notification reopens the app's launcher activity. If the package has none,
		// the notification is still posted without a tap action.
		Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

	/**
	 * 清除通知
	 */
	public synchronized void reset() {
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFY_ID);
		}
	}
}
