// Part of the in-memory stand-in for the chat SDK: a chat group (id, name, owner, members).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String groupId;
	private final String groupName;
	private final String owner;
	private final List<String> members;

	EMGroup(String groupId, String groupName, String owner, List<String> members) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.owner = owner;
		this.members = new ArrayList<String>(members);
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	public List<String> getMembers() {
		return new ArrayList<String>(members);
	}
}
