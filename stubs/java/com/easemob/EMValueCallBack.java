// Part of the in-memory stand-in for the chat SDK: callback of an operation that yields a value.
package com.easemob;

public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int error, String errorMsg);
}
