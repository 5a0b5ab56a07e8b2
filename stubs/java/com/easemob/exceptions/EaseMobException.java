// Part of the in-memory stand-in for the chat SDK: the SDK's checked exception.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String msg) {
		super(msg);
	}
}
