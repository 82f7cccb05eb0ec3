/*
 * One conversation row holding the peer's chat account, the total and unread message counts, and
 * the last message.
 */
package com.fenvovan.bean;

import com.easemob.chat.EMMessage;
import java.io.Serializable;

/**
 * 会话列表的一行。
 */
public class MessageChatBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 对方环信账号
	private String username;
	private int msgCount;
	// 未读数
	private int unreadMsgCount;
	/**
	 * transient keeps the EMMessage out of Java serialization, so a deserialized copy comes back
	 * with lastMessage set to null.
	 */
	private transient EMMessage lastMessage;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public EMMessage getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(EMMessage lastMessage) {
		this.lastMessage = lastMessage;
	}
}
