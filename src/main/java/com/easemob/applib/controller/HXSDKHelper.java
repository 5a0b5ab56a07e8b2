/*
 * Holds the chat session state as a process-wide singleton, where the most recently constructed
 * subclass becomes what getInstance returns. onInit builds the model and notifier from the
 * application context and loads the saved account. The getters create those objects lazily, or
 * read the model, when onInit has not run. A saved id and password count as logged in, and logout
 * clears both through the model before cancelling the notification.
 */
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.EMValueCallBack;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.List;

/**
 * 聊天 SDK 的初始化、已保存账号、通知和登出
 */
public abstract class HXSDKHelper {
	private static HXSDKHelper me = null;

	protected Context appContext = null;
	protected HXSDKModel hxModel = null;
	protected HXNotifier notifier = null;
	protected String hxId = null;
	protected String password = null;

	public HXSDKHelper() {
		// Constructing any subclass replaces the singleton, so getInstance returns null until one
		// has been built.
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 初始化：读取保存的账号，未登录时用它重新登录聊天服务
	 */
	public synchronized void onInit(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		hxModel = new HXSDKModel(appContext);
		notifier = new HXNotifier(appContext);
		hxId = hxModel.getHXId();
		password = hxModel.getPwd();
		// Logs in again only when credentials are saved but the chat manager has no current user.
		// No callback is passed, so the result is not observed here.
		if (isLogined() && EMChatManager.getInstance().getCurrentUser() == null) {
			EMChatManager.getInstance().login(hxId, password, null);
		}
	}

	public HXNotifier getNotifier() {
		if (notifier == null) {
			notifier = new HXNotifier(appContext);
		}
		return notifier;
	}

	public HXSDKModel getModel() {
		if (hxModel == null) {
			hxModel = new HXSDKModel(appContext);
		}
		return hxModel;
	}

	/**
	 * 后台线程获取联系人账号
	 */
	public void asyncFetchContactsFromServer(final EMValueCallBack<List<String>> callback) {
		// Because the fetch runs on a new thread, the callback also runs on that thread and not on
		// the UI thread. Only EaseMobException reaches onError, with code -1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> usernames = EMContactManager.getInstance().getContactUserNames();
					if (callback != null) {
						callback.onSuccess(usernames);
					}
				} catch (EaseMobException e) {
					if (callback != null) {
						callback.onError(-1, e.getMessage());
					}
				}
			}
		}).start();
	}

	/**
	 * 已保存账号和密码即视为已登录
	 */
	public boolean isLogined() {
		return getHXId() != null && getPassword() != null;
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		setPassword(null);
		setHXId(null);
		getNotifier().reset();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public String getHXId() {
		if (hxId == null) {
			hxId = getModel().getHXId();
		}
		return hxId;
	}

	public void setHXId(String hxId) {
		// The cached field changes only when the model reports a successful save, so a failed
		// commit keeps the old value in memory. setPassword follows the same rule.
		if (getModel().saveHXId(hxId)) {
			this.hxId = hxId;
		}
	}

	public String getPassword() {
		if (password == null) {
			password = getModel().getPwd();
		}
		return password;
	}

	public void setPassword(String password) {
		if (getModel().savePassword(password)) {
			this.password = password;
		}
	}
}
