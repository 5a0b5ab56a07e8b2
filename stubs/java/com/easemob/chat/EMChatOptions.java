// Part of the in-memory stand-in for the chat SDK: chat options.
package com.easemob.chat;

public class EMChatOptions {
	private boolean noticedByVibrate = true;

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}
}
