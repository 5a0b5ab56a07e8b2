/*
 * Adds an in-memory contact map, keyed by account, on top of HXSDKHelper. The map is loaded lazily
 * from UserDao and dropped on init and logout, so the next read reloads it for the current user.
 */
package com.easemob.chatuidemo;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.zenvivik.xmschool.XmConfig;

import java.util.Map;

/**
 * 本应用的聊天帮助类：在 HXSDKHelper 之上管理联系人列表（key 为账号）
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList;

	@Override
	public synchronized void onInit(Context context) {
		contactList = null;
		super.onInit(context);
	}

	/**
	 * 获取内存中的联系人，没有时从数据库读取
	 */
	public synchronized Map<String, User> getContactList() {
		if (contactList == null) {
			Map<String, User> users = new UserDao(appContext).getContactList();
			// 没有登录用户时不缓存
			if (XmConfig.userBean == null) {
				return users;
			}
			contactList = users;
		}
		return contactList;
	}

	public synchronized void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public User getsingleUser(String key) {
		if (key == null) {
			return null;
		}
		return getContactList().get(key);
	}

	@Override
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		setContactList(null);
		super.logout(unbindDeviceToken, callback);
	}
}
