// Part of the in-memory stand-in for the chat SDK: body of a message.
package com.easemob.chat;

public abstract class MessageBody {
}
