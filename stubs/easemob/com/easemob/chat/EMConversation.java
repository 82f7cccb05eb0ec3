// Small in-process stand-in for the chat service's SDK (see README): only the members the app calls.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** 与一个用户的会话：消息按时间顺序保存 */
public class EMConversation {
	private final String userName;
	/**
	 * Messages are kept only in memory, so they are gone when the process ends. The SDK keeps
	 * conversations in its local database.
	 */
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation(String userName) {
		this.userName = userName;
	}

	synchronized void addMessage(EMMessage msg) {
		messages.add(msg);
		if (msg.direct == EMMessage.Direct.RECEIVE) {
			unreadMsgCount++;
		}
	}

	synchronized void clear() {
		messages.clear();
		unreadMsgCount = 0;
	}

	synchronized EMMessage getMessage(String msgId) {
		for (EMMessage msg : messages) {
			if (msg.getMsgId().equals(msgId)) {
				return msg;
			}
		}
		return null;
	}

	public String getUserName() {
		return userName;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	/** 打开会话时清零未读数 */
	public synchronized void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}
}
