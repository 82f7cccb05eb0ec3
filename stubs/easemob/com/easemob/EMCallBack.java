// Small in-process stand-in for the chat service's SDK (see README): only the members the app calls.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
