// Part of the in-memory stand-in for the chat SDK: one event per newly received message.
package com.easemob;

import com.easemob.chat.EMMessage;

public class EMNotifierEvent {
	private final EMMessage data;

	public EMNotifierEvent(EMMessage data) {
		this.data = data;
	}

	public EMMessage getData() {
		return data;
	}
}
