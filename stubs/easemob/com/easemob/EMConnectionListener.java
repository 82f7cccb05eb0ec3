// Small in-process stand-in for the chat service's SDK (see README): only the members the app calls.
package com.easemob;

/** 连接状态监听；error 为 CONNECTION_CONFLICT 或 USER_REMOVED */
public interface EMConnectionListener {
	int CONNECTION_CONFLICT = -1014;
	int USER_REMOVED = -1023;

	void onDisconnected(int error);
}
