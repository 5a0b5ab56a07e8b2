/*
 * Reads and writes chat contacts through ChartUserTableHelper and builds the account-keyed map
 * that DemoHXSDKHelper caches. When XmConfig.userBean is null, reads return an empty map and
 * database writes are skipped.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.db.ChartUserTableHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人存取，存在当前登录用户的 ChartUserTableHelper 库中
 */
public class UserDao {
	private Context context;

	public UserDao(Context context) {
		this.context = context;
	}

	/**
	 * 保存联系人列表
	 */
	public void saveContactList(List<User> contactList) {
		// 未登录时没有用户库
		if (contactList == null || XmConfig.userBean == null) {
			return;
		}
		new ChartUserTableHelper(context).saveListUserBean(contactList);
	}

	/**
	 * 保存联系人，并立即放进内存中的联系人列表
	 */
	public void saveToMyContactList(List<User> users) {
		saveContactList(users);
		// After the save, each user is also put into the helper's map. Users without an s_no are
		// left out, since the account is the key.
		if (users == null || !(HXSDKHelper.getInstance() instanceof DemoHXSDKHelper)) {
			return;
		}
		Map<String, User> contacts = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
		for (User user : users) {
			if (user.getS_no() != null) {
				contacts.put(user.getS_no(), user);
			}
		}
	}

	/**
	 * 获取联系人，以账号(s_no)为 key
	 */
	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		if (XmConfig.userBean == null) {
			return users;
		}
		List<User> list = new ChartUserTableHelper(context).findAllUserBean();
		if (list != null) {
			for (User user : list) {
				// Entries without an account are dropped. When an account repeats, the last row
				// read wins.
				if (user.getS_no() != null) {
					users.put(user.getS_no(), user);
				}
			}
		}
		return users;
	}
}
