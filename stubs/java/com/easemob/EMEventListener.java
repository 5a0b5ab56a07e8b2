// Part of the in-memory stand-in for the chat SDK: listener told of each newly received message.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
