// Part of the in-memory stand-in for the chat SDK: groups of the store.
package com.easemob.chat;

import java.util.List;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	// 存储已在内存中
	public void loadAllGroups() {
	}

	public EMGroup getGroup(String groupId) {
		return ChatStore.group(groupId);
	}

}
