// Part of the in-memory stand-in for the chat SDK: callback of an operation.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
