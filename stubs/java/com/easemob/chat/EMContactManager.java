// Part of the in-memory stand-in for the chat SDK: contacts of the current account.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	private EMContactManager() {
	}

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getContactUserNames() throws EaseMobException {
		String user = ChatStore.currentUser();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		return ChatStore.contactsOf(user);
	}

	// 对方立即接受：双方互为好友
	public void addContact(String username, String reason) throws EaseMobException {
		String user = ChatStore.currentUser();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		if (username == null || username.length() == 0 || username.equals(user)) {
			throw new EaseMobException("cannot add " + username + " as a contact");
		}
		// The real chat SDK sends a request with this reason, and the contact is added only when
		// the other user accepts; this stub ignores the reason.
		ChatStore.befriend(user, username);
	}

	// 黑名单总是空的
	public List<String> getBlackListUsernames() {
		return new ArrayList<String>();
	}
}
