/*
 * Two small Android helpers: isMobile tests a whole string against the mainland mobile-number
 * pattern, and setDialogBg rewrites the alpha of an activity's window attributes.
 */
package com.zenvivik.xmschool.utils;

import android.app.Activity;
import android.view.WindowManager;

import java.util.regex.Pattern;

public class AndroidUtils {

	// 大陆手机号：11 位，1 开头，第二位 3-9
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为手机号码
	 */
	public static boolean isMobile(String mobile) {
		// Null counts as not a mobile number and never reaches the matcher.
		if (mobile == null) {
			return false;
		}
		return MOBILE.matcher(mobile).matches();
	}

	/**
	 * 设置页面的透明度，弹出窗口时变暗，关闭时恢复 1f
	 */
	public static void setDialogBg(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().setAttributes(lp);
	}
}
