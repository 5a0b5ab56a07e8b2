/*
 * Time helpers. One formats the current time. One runs a one-second countdown to a target Date and
 * posts the remaining time as text to a Handler. One splits a seconds count into hour, minute and
 * second strings. Each instance holds at most one running countdown, and onDestroy cancels it.
 */
package com.zenvivik.xmschool.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
	private Context context;
	CountDownTimer timer;

	public TimeUtils(Context context) {
		this.context = context;
	}

	/**
	 * @Description 获取当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	public String getNowTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format.format(new Date(System.currentTimeMillis()));
		return time;
	}

	public void subTime(Date data, final Handler handlerTime)
			throws ParseException {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = data;
		// The current time is round-tripped through the formatted string, which drops
		// milliseconds, so diff is measured against the current whole second.
		Date d2 = df.parse(getNowTime());
		long diff = d1.getTime() - d2.getTime();
		// Starts nothing and sends no message when the target is now or in the past. A new
		// countdown first cancels the previous one.
		if (diff > 0) {
			if (timer != null) {
				timer.cancel();
			}
			timer = new CountDownTimer(diff, 1000) {
				@Override
				public void onFinish() {
				}

				@Override
				public void onTick(long millisUntilFinished) {
					// Splits the remaining milliseconds into units. For 90,061,000 ms: day 1, hour
					// 25-24=1, minute 1501-1440-60=1, second 90061-86400-3600-60=1.
					long day = millisUntilFinished / (24 * 60 * 60 * 1000);
					long hour = (millisUntilFinished / (60 * 60 * 1000) - day
							* 24);
					long min = ((millisUntilFinished / (60 * 1000)) - day * 24
							* 60 - hour * 60);
					long s = (millisUntilFinished / 1000 - day * 24 * 60 * 60
							- hour * 60 * 60 - min * 60);
					System.out.println(day + "天" + hour + "小时" + min + "分"
							+ s + "秒");
					// Days are left out of the text when zero. The text is sent to the Handler as
					// a message with what=999.
					String time = "";
					if (day > 0) {
						time = day + "天" + hour + "小时" + min + "分" + s + "秒";
					} else {
						time = hour + "小时" + min + "分" + s + "秒";
					}
					// 把剩余时间的文字发给界面
					handlerTime.obtainMessage(999, time).sendToTarget();
				}
			};
			timer.start();
		}
	}

	public String[] parseTime(long remainTime) {
		TimeZone tz = TimeZone.getTimeZone("Asia/Beijin");
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		format.setTimeZone(tz);
		// Only the time of day of remainTime seconds after the epoch is formatted, so whole days
		// are dropped. The result is the {HH, mm, ss} strings.
		String data = format.format(new Date(remainTime * 1000));
		String[] times = data.split(":");
		return times;
	}

	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
	}

}
