/*
 * Keeps the vibrate setting and the saved chat id and password in a private SharedPreferences
 * file, and uses plain fields when no context was given. Setters write both the field and the
 * file. When the file exists, getters read only the file.
 */
package com.easemob.applib.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天设置与已保存的聊天账号，存在 SharedPreferences 中
 */
public class HXSDKModel {
	private static final String PREF_NAME = "hx_sdk_model";
	private static final String KEY_MSG_VIBRATE = "setting_msg_vibrate";
	private static final String KEY_HX_ID = "hx_id";
	private static final String KEY_HX_PWD = "hx_password";

	private SharedPreferences prefs;
	// 没有 context 时只保存在内存中
	private boolean msgVibrate = true;
	private String hxId;
	private String pwd;

	public HXSDKModel(Context context) {
		if (context != null) {
			prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
	}

	public void setSettingMsgVibrate(boolean paramBoolean) {
		msgVibrate = paramBoolean;
		if (prefs != null) {
			prefs.edit().putBoolean(KEY_MSG_VIBRATE, paramBoolean).commit();
		}
	}

	public boolean getSettingMsgVibrate() {
		// Vibration defaults to on when the key has never been stored.
		return prefs != null ? prefs.getBoolean(KEY_MSG_VIBRATE, true) : msgVibrate;
	}

	public boolean saveHXId(String hxId) {
		this.hxId = hxId;
		return save(KEY_HX_ID, hxId);
	}

	public String getHXId() {
		return prefs != null ? prefs.getString(KEY_HX_ID, null) : hxId;
	}

	public boolean savePassword(String pwd) {
		this.pwd = pwd;
		return save(KEY_HX_PWD, pwd);
	}

	public String getPwd() {
		return prefs != null ? prefs.getString(KEY_HX_PWD, null) : pwd;
	}

	private boolean save(String key, String value) {
		if (prefs == null) {
			return true;
		}
		if (value == null) {
			// A null value removes the key, so the getters' null default comes back and
			// HXSDKHelper.isLogined turns false.
			return prefs.edit().remove(key).commit();
		}
		return prefs.edit().putString(key, value).commit();
	}
}
