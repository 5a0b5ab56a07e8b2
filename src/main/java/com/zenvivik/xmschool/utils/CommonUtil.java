/*
 * Formats millisecond timestamps as date-time strings in two precisions and converts dp to pixels
 * with the screen density.
 */
package com.zenvivik.xmschool.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式和尺寸换算
 */
public class CommonUtil {

	/**
	 * 毫秒时间转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getTimesDate(long time) {
		// A new formatter is built on every call, so callers never share one SimpleDateFormat
		// instance.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return format.format(new Date(time));
	}

	/**
	 * 毫秒时间转为 yyyy-MM-dd HH:mm
	 */
	public static String getTimeDate(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date(time));
	}

	/**
	 * dp 转 px
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
